/*
 * Runs the cloud-printing screen with a ScanBluetoothTest.Printer whose service the tests start
 * themselves from the intent the screen sends. start() connects the first listed Bluetooth device,
 * picks the first print port, waits until UDP port 9999 is free and switches cloud printing on.
 * push() then sends a print request to 9999 from a separate socket until the screen lists the
 * note. states() renders every row of the state RecyclerView to text, and that text is how each
 * step is checked.
 */
package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PrintSetHelpActivity;
import com.calsatro.skydstore.activity.PrintYunActivity;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.utils.HttpUtils;

/**
 * Cloud printing (menu 1022): refused before a printer is connected, then with the paired
 * printer and a port chosen the phone listens on UDP 9999; a note pushed there by another device is
 * listed and its receipt reaches the printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintYunTest {
	/**
	 * Creates and binds a holder for each position without a layout pass, so rows off screen are
	 * read too, and joins their texts in order.
	 */
	private static String states(RecyclerView rv) {
		RecyclerView.Adapter a = rv.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getItemCount(); i++) {
			RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
			a.bindViewHolder(h, i);
			sb.append(Screens.text(h.itemView));
		}
		return sb.toString();
	}

	@Test
	public void printsANotePushedOverUdp() throws Exception {
		MainActivity main = Backend.login();
		Allotorderh order = ScanBluetoothTest.order();
		HttpUtils.doPost("addprintset", new JSONObject().put("prtname", "云端口"), 0);
		ScanBluetoothTest.Printer printer = new ScanBluetoothTest.Printer("Printer-80");

		final PrintYunActivity yun = Backend.open(main, PrintYunActivity.class, "1022", "云打印机管理");
		// Robolectric only records the service start, so the recorded intent is handed to the
		// printer's service by hand.
		printer.service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
		// Before any printer is connected, starting is refused with the connect-first toast.
		Backend.click(yun, R.id.btn_start_yun);
		Screens.toast("请先连接蓝牙打印机");
		ShadowToast.reset();

		final RecyclerView rv = start(yun);
		push(rv, order.getNoteno());
		// The receipt must contain the note type, the note number, both wares and the total.
		printer.waitFor("调拨订单", order.getNoteno(), "衬衫", "长裤", "241.00");
		Backend.click(yun, R.id.btn_close);
		assertTrue(states(rv).contains("云打印已关闭"));
	}

	@Test
	public void aNoteTheServerNoLongerHasDoesNotReprintTheLastOne() throws Exception {
		MainActivity main = Backend.login();
		Allotorderh order = ScanBluetoothTest.order();
		HttpUtils.doPost("addprintset", new JSONObject().put("prtname", "云端口"), 0);
		ScanBluetoothTest.Printer printer = new ScanBluetoothTest.Printer("Printer-80");
		PrintYunActivity yun = Backend.open(main, PrintYunActivity.class, "1022", "云打印机管理");
		printer.service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
		RecyclerView rv = start(yun);
		push(rv, order.getNoteno());
		printer.waitFor("调拨订单", order.getNoteno(), "241.00");
		// Lets queued tasks finish and output settle before the printed text is taken as the
		// baseline.
		Backend.waitForTasks();
		Thread.sleep(300);
		String printed = printer.text();

		// A number the server lacks, the real one with a 9 added, is still listed as received, but
		// the printer's text must not change.
		push(rv, order.getNoteno() + "9");
		Backend.waitForTasks();
		Thread.sleep(300);
		assertEquals(printed, printer.text());
		Backend.click(yun, R.id.btn_close);
	}

	@Test
	public void printsEveryLineOfANoteLongerThanOnePage() throws Exception {
		MainActivity main = Backend.login();
		String red = new JSONObject(HttpUtils.doPost("addcolor", new JSONObject().put("colorname", "红色"), 0)).getString("msg");
		String m = new JSONObject(HttpUtils.doPost("addsizecode", new JSONObject().put("sizename", "M"), 0)).getString("msg");
		String noteno = new JSONObject(HttpUtils.doPost("addallotorderh", new JSONObject().put("remark", ""), 0)).getString("NOTENO");
		// Eleven one-piece lines, K101 to K111; the receipt must hold the first, the tenth and the
		// eleventh ware.
		for (int i = 1; i <= 11; i++) {
			String ware = new JSONObject(HttpUtils.doPost("addwarecode", new JSONObject().put("wareno", "K" + (100 + i))
					.put("warename", "货品" + (100 + i)).put("units", "件"), 0)).getString("msg");
			HttpUtils.doPost("addallotorderm", new JSONObject().put("noteno", noteno).put("wareid", ware).put("colorid", red)
					.put("sizeid", m).put("amount", 1).put("price", 10), 0);
		}
		HttpUtils.doPost("addprintset", new JSONObject().put("prtname", "云端口"), 0);
		ScanBluetoothTest.Printer printer = new ScanBluetoothTest.Printer("Printer-80");
		PrintYunActivity yun = Backend.open(main, PrintYunActivity.class, "1022", "云打印机管理");
		printer.service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
		push(start(yun), noteno);
		printer.waitFor("调拨订单", noteno, "货品101", "货品110", "货品111");
		Backend.click(yun, R.id.btn_close);
	}

	@Test
	public void leavingTheScreenUnbindsThePrinterService() throws Exception {
		MainActivity main = Backend.login();
		new ScanBluetoothTest.Printer("Printer-80");
		Intent it = new Intent(main, PrintYunActivity.class).putExtra("progid", "1022").putExtra("progname", "云打印机管理");
		// The screen is built through ActivityController so the test can drive pause, stop and
		// destroy itself.
		ActivityController<PrintYunActivity> yun = Robolectric.buildActivity(PrintYunActivity.class, it).setup();
		Backend.click(yun.get(), R.id.img_common_back_option);
		yun.pause().stop().destroy();
		// No service connection may remain bound once the screen is destroyed.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void startAfterTheServiceDisconnectsAsksForThePrinter() throws Exception {
		MainActivity main = Backend.login();
		new ScanBluetoothTest.Printer("Printer-80");
		PrintYunActivity yun = Backend.open(main, PrintYunActivity.class, "1022", "云打印机管理");
		// The first bound connection is told its service dropped, so start must ask for the
		// printer again.
		shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0)
				.onServiceDisconnected(new ComponentName(yun, BluetoothService.class));
		Backend.click(yun, R.id.btn_start_yun);
		Screens.toast("请先连接蓝牙打印机");
	}

	/** Connects the paired printer, picks the cloud port and starts cloud printing. */
	private static RecyclerView start(final PrintYunActivity yun) {
		// The device list opens in a dialog, and the first row's connect button is pressed.
		Backend.click(yun, R.id.btn_sel_print);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.findViewById(R.id.lv_bluetooth_list) != null;
			}
		});
		ListView devices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_bluetooth_list);
		View row = devices.getAdapter().getView(0, null, devices);
		row.findViewById(R.id.btn_yun_device_connect).performClick();
		// Waits until printerConnected sees the screen's service field set with state 3.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return printerConnected(yun);
			}
		});

		Backend.click(yun, R.id.tv_print_port);
		Intent pick = Backend.nextStarted(yun);
		PrintSetHelpActivity help = Backend.start(pick);
		ListView ports = (ListView) help.findViewById(R.id.lv_store);
		Screens.rows(ports, 1);
		ports.performItemClick(null, 0, 0);
		// Robolectric does not deliver the pick screen's result by itself, so it is passed back to
		// the cloud-printing screen here.
		shadowOf(yun).receiveResult(pick, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());

		// Binding 9999 and closing it at once succeeds only while no other socket holds the port,
		// so this poll blocks until the port is free.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					new DatagramSocket(9999).close(); // the last test's listener has let the port go
					return true;
				} catch (java.net.SocketException e) {
					return false;
				}
			}
		});
		Backend.click(yun, R.id.btn_start_yun);
		RecyclerView rv = (RecyclerView) yun.findViewById(R.id.lv_print_state);
		assertTrue(states(rv), states(rv).contains("云打印已开启"));
		return rv;
	}

	/** Another device pushes a transfer order (1401) to UDP 9999 until the screen lists it. */
	private static void push(RecyclerView rv, String noteno) throws Exception {
		// The request is encoded in GBK and carries progid 1401 and the note number in JSON after
		// the *fyprt= prefix.
		byte[] push = ("*fyprt={\"progid\":1401,\"noteid\":\"" + noteno + "\",\"houseid\":\"\"}").getBytes("GBK");
		DatagramSocket udp = new DatagramSocket();
		try {
			// Resends every 100 ms, up to 50 times (about 5 seconds), because UDP gives no
			// delivery guarantee. The main looper is idled each time so the screen can post the
			// received state.
			for (int i = 0; i < 50 && !states(rv).contains("收到单据:" + noteno); i++) {
				udp.send(new DatagramPacket(push, push.length, InetAddress.getLoopbackAddress(), 9999));
				Thread.sleep(100);
				shadowOf(android.os.Looper.getMainLooper()).idle();
			}
		} finally {
			udp.close();
		}
		// Fails if all 50 tries passed without the note being listed.
		assertTrue(states(rv), states(rv).contains("收到单据:" + noteno));
	}

	/**
	 * Reads the screen's private service field by reflection and compares its state with 3. Any
	 * reflection failure is rethrown unchecked, so the poll fails instead of waiting.
	 */
	private static boolean printerConnected(PrintYunActivity yun) {
		try {
			java.lang.reflect.Field f = PrintYunActivity.class.getDeclaredField("service");
			f.setAccessible(true);
			com.calsatro.skydstore.activity.BluetoothService s = (com.calsatro.skydstore.activity.BluetoothService) f.get(yun);
			return s != null && s.getState() == 3;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
