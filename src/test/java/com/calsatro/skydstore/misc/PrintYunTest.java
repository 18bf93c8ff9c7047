package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PrintSetHelpActivity;
import com.calsatro.skydstore.activity.PrintYunActivity;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.utils.HttpUtils;

/**
 * J151: cloud printing (menu 1022): refused before a printer is connected, then with the paired
 * printer and a port chosen the phone listens on UDP 9999; a note pushed there by another device is
 * listed and its receipt reaches the printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintYunTest {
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
		printer.service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
		Backend.click(yun, R.id.btn_start_yun);
		Screens.toast("请先连接蓝牙打印机");
		ShadowToast.reset();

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
		shadowOf(yun).receiveResult(pick, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());

		Backend.click(yun, R.id.btn_start_yun);
		final RecyclerView rv = (RecyclerView) yun.findViewById(R.id.lv_print_state);
		assertTrue(states(rv), states(rv).contains("云打印已开启"));
		byte[] push = ("*fyprt={\"progid\":1401,\"noteid\":\"" + order.getNoteno() + "\",\"houseid\":\"\"}").getBytes("GBK");
		DatagramSocket udp = new DatagramSocket();
		try {
			for (int i = 0; i < 50 && !states(rv).contains("收到单据"); i++) {
				udp.send(new DatagramPacket(push, push.length, InetAddress.getLoopbackAddress(), 9999));
				Thread.sleep(100);
				shadowOf(android.os.Looper.getMainLooper()).idle();
			}
		} finally {
			udp.close();
		}
		assertTrue(states(rv), states(rv).contains("收到单据:" + order.getNoteno()));
		printer.waitFor("调拨订单", order.getNoteno(), "衬衫", "长裤", "241.00");
		Backend.click(yun, R.id.btn_close);
		assertTrue(states(rv).contains("云打印已关闭"));
	}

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
