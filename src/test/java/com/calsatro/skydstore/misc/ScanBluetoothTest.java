/*
 * Drives the print screen against a simulated paired printer. Printer grants the Bluetooth
 * permissions, registers one bonded device, and binds the app's BluetoothService to a created
 * instance. A daemon thread copies every byte written to the device's socket into a shared buffer.
 * Test data is posted to the backend through HttpUtils. Each receipt is then started with an
 * intent carrying a domain object and a TAG, and the service intent the screen starts is handed to
 * onStartCommand by hand before the paired row is tapped. The decoded buffer keeps growing across
 * all receipts of one test, so the waits match on each new note's number.
 */
package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.utils.HttpUtils;

/**
 * A transfer order printed on a paired Bluetooth receipt printer (the print screen opened as
 * the order's screen opens it): printing before a printer is connected is refused, then the
 * receipt with the order's lines and totals reaches the printer's socket; then a purchase
 * receipt and a wholesale one with what was due, paid and owed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanBluetoothTest {
	/**
	 * Posts the action and returns the reply's "msg" field, which these tests use as the id of the
	 * record just added. A reply without "msg" makes getString throw and fails the test.
	 */
	static String id(String action, JSONObject data) throws Exception {
		return new JSONObject(HttpUtils.doPost(action, data, 0)).getString("msg");
	}

	/** The printer: a paired device, the service bound to it, and the bytes its socket receives. */
	static final class Printer {
		/**
		 * The created service instance; the tests call onStartCommand on it directly with each
		 * intent the print screen starts, because Robolectric only records started services.
		 */
		final BluetoothService service;
		/**
		 * Never cleared, so each receipt is appended after the previous one. It is also the lock
		 * shared by the reader thread and text().
		 */
		final ByteArrayOutputStream received = new ByteArrayOutputStream();

		Printer(String name) throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			// Granted before any screen runs, so the screen's connect and scan permission checks
			// pass.
			shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			shadowOf(adapter).setEnabled(true);
			BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
			shadowOf(device).setName(name);
			shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
			// The one bonded device is what gives the paired list exactly one row, which the tests
			// wait for before tapping row 0.
			shadowOf(adapter).setBondedDevices(Collections.singleton(device));
			service = Robolectric.buildService(BluetoothService.class).create().get();
			// Any bind to BluetoothService gets this instance's binder, so the screen and the test
			// share one service object.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
					service.onBind(new Intent()));
			// The test reads the output sink of this device's socket for this service record; the
			// waits below pass only if the service's writes reach it.
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			final InputStream sink = shadowOf(socket).getOutputStreamSink();
			Thread reader = new Thread(new Runnable() {
				public void run() {
					byte[] buf = new byte[1024];
					try {
						// read blocks until bytes arrive and returns -1 at end of stream, which
						// ends the loop. buf is never empty, so a 0 cannot end the loop early.
						for (int n; (n = sink.read(buf)) > 0;) {
							synchronized (received) {
								received.write(buf, 0, n);
							}
						}
					} catch (Exception e) {
						// the socket closed
					}
				}
			});
			// A daemon, so a read still blocked after the test ends does not keep the JVM alive.
			reader.setDaemon(true);
			reader.start();
		}

		String text() {
			synchronized (received) {
				// Decoded as GBK, so the Chinese text checks only match bytes written in that
				// encoding. The lock keeps a half-finished write out of the copy.
				return new String(received.toByteArray(), Charset.forName("GBK"));
			}
		}

		/**
		 * Polls until every part is present at the same time. An empty parts list passes at once.
		 */
		void waitFor(final String... parts) {
			Backend.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					for (String s : parts) {
						if (!text().contains(s)) {
							return false;
						}
					}
					return true;
				}
			});
		}
	}

	/**
	 * A transfer order of two lines (3 shirts at 50, 2 trousers at 45.5) as its screen hands it to
	 * printing, with the totals the screen computed.
	 */
	static Allotorderh order() throws Exception {
		String ware = id("addwarecode", new JSONObject().put("wareno", "A100").put("warename", "衬衫").put("units", "件"));
		String ware2 = id("addwarecode", new JSONObject().put("wareno", "B200").put("warename", "长裤").put("units", "条"));
		String red = id("addcolor", new JSONObject().put("colorname", "红色"));
		String m = id("addsizecode", new JSONObject().put("sizename", "M"));
		// The reply carries the new note's NOTENO and NOTEDATE, both used below.
		JSONObject head = new JSONObject(HttpUtils.doPost("addallotorderh", new JSONObject().put("remark", ""), 0));
		String noteno = head.getString("NOTENO");
		HttpUtils.doPost("addallotorderm", new JSONObject().put("noteno", noteno).put("wareid", ware).put("colorid", red)
				.put("sizeid", m).put("amount", 3).put("price", 50), 0);
		HttpUtils.doPost("addallotorderm", new JSONObject().put("noteno", noteno).put("wareid", ware2).put("colorid", red)
				.put("sizeid", m).put("amount", 2).put("price", 45.5), 0);

		Allotorderh order = new Allotorderh();
		order.setNoteno(noteno);
		order.setNotedate(head.getString("NOTEDATE"));
		// The totals are set by hand, as the screen would pass them: 3 + 2 = 5 pieces, and 3×50 +
		// 2×45.5 = 150 + 91 = 241.0, printed as "241.00".
		order.setTotalamt("5");
		order.setTotalcurr("241.0");
		return order;
	}

	@Test
	public void printsTheOrderOnThePairedPrinter() throws Exception {
		MainActivity main = Backend.login();
		Printer printer = new Printer("Printer-58");
		Allotorderh order = order();
		String noteno = order.getNoteno();
		Intent it = new Intent(main, ScanBluetoothActivity.class);
		it.putExtra("ALLOTORDER", order);
		// The TAG is paired with the extra it reads: 1401 with ALLOTORDER here, 1102 with WAREINH
		// and 1302 with WAREOUTH below.
		it.putExtra("TAG", 1401);
		ScanBluetoothActivity scan = Backend.start(it);
		// The screen has started BluetoothService, and Robolectric only records that start, so the
		// test passes the intent on itself. The startId is 1 here, then 2 and 3 for the later
		// receipts.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		printer.service.onStartCommand(started, 0, 1);

		// With no device connected yet, printing must only show the refusal toast.
		Backend.click(scan, R.id.btn_print);
		Screens.toast("你没有连接到一个设备!");
		ListView paired = (ListView) scan.findViewById(R.id.lv_paired_device);
		Screens.rows(paired, 1);
		// Tapping the only paired row connects to it, and the toast names the device set in
		// Printer.
		paired.performItemClick(null, 0, 0);
		Screens.toast("已连接Printer-58");
		Backend.click(scan, R.id.btn_print);
		printer.waitFor("调拨订单", noteno, "衬衫", "长裤", "241.00", "打印时间");
		String receipt = printer.text();
		// 150 and 91 are the line amounts, 3×50 and 2×45.5.
		assertTrue(receipt, receipt.contains("150") && receipt.contains("91"));

		// a purchase receipt (1102) of 4 at 30 less 10 off, 60 paid, after one with 50 owed
		String prov = id("addprovide", new JSONObject().put("provname", "甲厂"));
		String house = id("addwarehouse", new JSONObject().put("housename", "一号店"));
		String ware = id("addwarecode", new JSONObject().put("wareno", "C300").put("warename", "夹克").put("units", "件"));
		String cash = id("addpayway", new JSONObject().put("payname", "现金").put("payno", "A"));
		String blue = id("addcolor", new JSONObject().put("colorname", "蓝色"));
		String l = id("addsizecode", new JSONObject().put("sizename", "L"));
		// Note 0 is 2 at 25 = 50 with nothing waived or paid, so 50 is owed. Note 1 is 4 at 30 =
		// 120, with 10 waived (paycurr0) and 60 paid in cash, so 120 − 10 − 60 = 50 is owed now,
		// and note 0's 50 is the previous debt.
		String[] nos = new String[2];
		for (int i = 0; i < 2; i++) {
			nos[i] = new JSONObject(HttpUtils.doPost("addwareinh", new JSONObject().put("provid", prov).put("houseid", house), 0)).getString("NOTENO");
			HttpUtils.doPost("addwareinm", new JSONObject().put("noteno", nos[i]).put("wareid", ware).put("colorid", blue).put("sizeid", l)
					.put("amount", i == 0 ? 2 : 4).put("price0", i == 0 ? 25 : 30).put("discount", 1).put("price", i == 0 ? 25 : 30), 0);
			HttpUtils.doPost("updatewareinhbyid", new JSONObject().put("noteno", nos[i]).put("statetag", "1").put("paycurr0", i == 0 ? "0" : "10")
					.put("paylist", new org.json.JSONArray().put(new JSONObject().put("payid", cash).put("paycurr", i == 0 ? "0" : "60"))), 0);
		}
		// Only nos[1] is printed. Its totals are set by hand: 4 pieces, 4×30 = 120.
		Wareinh in = new Wareinh();
		in.setNoteno(nos[1]);
		in.setTotalamt("4");
		in.setTotalcurr("120");
		in.setProvname("甲厂");
		in.setHousename("一号店");
		Intent it2 = new Intent(main, ScanBluetoothActivity.class);
		it2.putExtra("WAREINH", in);
		it2.putExtra("TAG", 1102);
		it2.putExtra("HOUSEID", house);
		ScanBluetoothActivity scan2 = Backend.start(it2);
		printer.service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
		// Clears the earlier toasts, so the toast waits below only see toasts from this screen.
		org.robolectric.shadows.ShadowToast.reset();
		ListView paired2 = (ListView) scan2.findViewById(R.id.lv_paired_device);
		Screens.rows(paired2, 1);
		paired2.performItemClick(null, 0, 0);
		// the service is still connected to the printer
		Screens.toast("已连接打印机");
		Backend.click(scan2, R.id.btn_print);
		// Waiting for the note number, the ware and the cumulative-debt label makes sure this
		// receipt has reached the sink before the text is read.
		printer.waitFor(nos[1], "夹克", "累计欠款:");
		// Collapses runs of spaces so padded columns compare as "label: value".
		String in2 = printer.text().replaceAll(" +", " ");
		assertTrue(in2, in2.contains("免单金额: 10.00") && in2.contains("付款合计: 60.00") && in2.contains("上次欠款: 50.00")
				&& in2.contains("本次欠款: 50.00"));

		// a wholesale receipt (1302) of two wares, 3 at 90 and 2 at 105, 300 in cash and 100 by transfer
		String cust = id("addcustomer", new JSONObject().put("custname", "华东批发"));
		String shirt = id("addwarecode", new JSONObject().put("wareno", "T350").put("warename", "T恤").put("units", "件"));
		String transfer = id("addpayway", new JSONObject().put("payname", "转账").put("payno", "B"));
		String out = new JSONObject(HttpUtils.doPost("addwareouth", new JSONObject().put("custid", cust).put("houseid", house), 0)).getString("NOTENO");
		// 3 at 90 = 270 and 2 at 105 = 210, so 480 is due. 300 in cash plus 100 by transfer = 400
		// paid, leaving 480 − 400 = 80 owed.
		for (String[] w : new String[][] { { ware, "3", "90" }, { shirt, "2", "105" } }) {
			HttpUtils.doPost("addwareoutm", new JSONObject().put("noteno", out).put("wareid", w[0]).put("colorid", blue).put("sizeid", l)
					.put("amount", w[1]).put("price", w[2]), 0);
		}
		HttpUtils.doPost("updatewareouthbyid", new JSONObject().put("noteno", out).put("statetag", "1").put("zpaycurr", "400").put("paylist",
				new org.json.JSONArray().put(new JSONObject().put("payid", cash).put("paycurr", "300")).put(new JSONObject().put("payid", transfer).put("paycurr", "100"))), 0);
		// Only the note number goes in, so the ware names and amounts on the receipt must come
		// from the note as the backend stored it.
		com.calsatro.skydstore.domain.Wareouth sale = new com.calsatro.skydstore.domain.Wareouth();
		sale.setNoteno(out);
		Intent it3 = new Intent(main, ScanBluetoothActivity.class).putExtra("WAREOUTH", sale).putExtra("TAG", 1302).putExtra("HOUSEID", house);
		ScanBluetoothActivity scan3 = Backend.start(it3);
		printer.service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 3);
		org.robolectric.shadows.ShadowToast.reset();
		Screens.rows((ListView) scan3.findViewById(R.id.lv_paired_device), 1);
		((ListView) scan3.findViewById(R.id.lv_paired_device)).performItemClick(null, 0, 0);
		Screens.toast("已连接打印机");
		Backend.click(scan3, R.id.btn_print);
		printer.waitFor(out, "T恤", "本次欠款:80.00");
		String sold = printer.text().replaceAll(" +", " ");
		assertTrue(sold, sold.contains("现金:300.00 转账:100.00") && sold.contains("应结金额:480.00") && sold.contains("本次欠款:80.00"));
	}

	@Test
	public void printsEveryPayWayOfAWholesaleReceipt() throws Exception {
		MainActivity main = Backend.login();
		Printer printer = new Printer("Printer-80");
		String cust = id("addcustomer", new JSONObject().put("custname", "西南批发"));
		String house = id("addwarehouse", new JSONObject().put("housename", "二号店"));
		String ware = id("addwarecode", new JSONObject().put("wareno", "D400").put("warename", "风衣").put("units", "件"));
		String red = id("addcolor", new JSONObject().put("colorname", "红色"));
		String m = id("addsizecode", new JSONObject().put("sizename", "M"));
		String out = new JSONObject(HttpUtils.doPost("addwareouth", new JSONObject().put("custid", cust).put("houseid", house), 0)).getString("NOTENO");
		HttpUtils.doPost("addwareoutm", new JSONObject().put("noteno", out).put("wareid", ware).put("colorid", red).put("sizeid", m)
				.put("amount", "4").put("price", "100"), 0);
		org.json.JSONArray pays = new org.json.JSONArray();
		String[] names = { "现金", "转账", "微信", "支付宝" };
		// Four pay ways of 100 each, matching the 4×100 = 400 due on the single line.
		for (int i = 0; i < names.length; i++) {
			String pay = id("addpayway", new JSONObject().put("payname", names[i]).put("payno", "P" + i));
			pays.put(new JSONObject().put("payid", pay).put("paycurr", "100"));
		}
		HttpUtils.doPost("updatewareouthbyid", new JSONObject().put("noteno", out).put("statetag", "1").put("zpaycurr", "400").put("paylist", pays), 0);
		com.calsatro.skydstore.domain.Wareouth sale = new com.calsatro.skydstore.domain.Wareouth();
		sale.setNoteno(out);
		Intent it = new Intent(main, ScanBluetoothActivity.class).putExtra("WAREOUTH", sale).putExtra("TAG", 1302).putExtra("HOUSEID", house);
		ScanBluetoothActivity scan = Backend.start(it);
		// A fresh test, so the startId starts again at 1.
		printer.service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
		ListView paired = (ListView) scan.findViewById(R.id.lv_paired_device);
		Screens.rows(paired, 1);
		paired.performItemClick(null, 0, 0);
		Screens.toast("已连接Printer-80");
		Backend.click(scan, R.id.btn_print);
		printer.waitFor(out, "风衣", "累计欠款:");
		String sold = printer.text();
		// All four names must appear with their 100.00; a receipt that lists only some of them
		// fails here.
		for (String name : names) {
			assertTrue(sold, sold.contains(name + ":100.00"));
		}
	}
}
