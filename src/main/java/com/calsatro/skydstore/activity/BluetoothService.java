/*
 * Keeps one Bluetooth printer connection behind a bound or started service, reporting every state
 * change and read or write through the Messenger a screen passes as the "Handler" extra. connect
 * hands the device to a ConnectThread, which on success calls connected to start a ConnectedThread
 * that owns the socket streams; write only passes bytes on while the state is STATE_CONNECTED.
 * Images are turned into raster commands by toGrayscale, draw2PxPoint and px2Bit before writing.
 * login starts a UDP listener whose slips are parsed with Gson and printed on the main thread;
 * clear stops it. Every state change goes through methods synchronized on the service, so a thread
 * that was replaced can tell it is stale and stays silent.
 */
package com.calsatro.skydstore.activity;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calsatro.skydstore.bean.YunPrtBean;
import com.calsatro.skydstore.service.UdpServer;
import com.calsatro.skydstore.utils.IpUtil;
import com.calsatro.skydstore.utils.yunUtil.YunPrtDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印服务：以 SPP(RFCOMM) 连接蓝牙打印机，把打印数据写入其输出流，并通过界面传来的
 * Messenger("Handler")报告连接状态。云打印开启后在 UDP 9999 端口接收单据并打印。
 */
public class BluetoothService extends Service {

	/**
	 * Service record UUID for the Serial Port Profile; the RFCOMM socket is opened against it.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// 连接状态，界面以数字比较：0 空闲，1 等待，2 正在连接，3 已连接
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	// 发给界面的消息，与各界面的 MESSAGE_* 一致
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	/** 已连接且可以打印 */
	public boolean CANPRINT = false;

	private final MyBinder binder = new MyBinder();
	private Messenger messenger;
	/**
	 * Written only inside synchronized methods and read under the same lock by getState and write.
	 */
	private int mState = STATE_NONE;
	private BluetoothDevice device;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	// 云打印
	private UdpServer udpServer;
	private String prtid, prtname;

	public class MyBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Both binding and starting take the Messenger, so whichever screen last sent a "Handler"
		// extra receives the reports.
		takeMessenger(intent);
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		takeMessenger(intent);
		// START_STICKY lets the system restart the service with a null intent; takeMessenger
		// ignores that case and keeps the old Messenger.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clear();
		stop();
	}

	private void takeMessenger(Intent intent) {
		// An intent without the extra leaves the current Messenger in place instead of clearing
		// it.
		if (intent != null && intent.getParcelableExtra("Handler") != null) {
			messenger = intent.getParcelableExtra("Handler");
		}
	}

	private void sendMessage(Message msg) {
		// With no Messenger registered, reports are dropped silently; the service goes on working.
		if (messenger == null) {
			return;
		}
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			Log.e("info", "蓝牙服务消息发送失败");
		}
	}

	private void sendToast(String text) {
		Message msg = Message.obtain(null, MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(TOAST, text);
		msg.setData(bundle);
		sendMessage(msg);
	}

	private synchronized void setState(int state) {
		mState = state;
		// arg1 carries the new state and arg2 is unused (-1).
		sendMessage(Message.obtain(null, MESSAGE_STATE_CHANGE, state, -1));
	}

	public synchronized int getState() {
		return mState;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/**
	 * 重新开始：断开现有连接，进入等待状态
	 */
	public synchronized void start() {
		// Closing the sockets of the old threads makes their blocking connect or read throw; their
		// handlers then see they are no longer current and report nothing.
		cancelThreads();
		CANPRINT = false;
		// Only the state is reported; no listening socket is opened here.
		setState(STATE_LISTEN);
	}

	public synchronized void stop() {
		cancelThreads();
		CANPRINT = false;
		setState(STATE_NONE);
	}

	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/**
	 * 与设备(按其地址)建立 SPP 的 RFCOMM 连接
	 */
	public synchronized void connect(BluetoothDevice device) {
		cancelThreads();
		CANPRINT = false;
		this.device = device;
		// The thread starts before the state is set, but its completion must take the service lock
		// that connect holds, so STATE_CONNECTING always reaches the screen before STATE_CONNECTED
		// or a failure.
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		// Set before the reports go out, so a receiver of the "CANPRINT" broadcast already sees
		// true.
		CANPRINT = true;
		Message msg = Message.obtain(null, MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(DEVICE_NAME, device.getName());
		msg.setData(bundle);
		sendMessage(msg);
		setState(STATE_CONNECTED);
		sendBroadcast(new Intent("CANPRINT"));
	}

	private synchronized void connectionFailed() {
		mConnectThread = null;
		CANPRINT = false;
		setState(STATE_NONE);
		sendToast("无法连接设备");
		sendBroadcast(new Intent("CONNECTFAILED"));
	}

	private synchronized void connectionLost(ConnectedThread thread) {
		// 已被新的连接替换的线程不再报告
		if (mConnectedThread != thread) {
			return;
		}
		mConnectedThread = null;
		CANPRINT = false;
		setState(STATE_NONE);
		sendToast("设备连接已断开");
		sendBroadcast(new Intent("CONNECTFAILED"));
	}

	/**
	 * 向打印机写入数据，未连接时不写
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED || mConnectedThread == null) {
				return;
			}
			// The reference is copied under the lock and written outside it, so a slow Bluetooth
			// write doesn't block state changes on the other threads.
			r = mConnectedThread;
		}
		r.write(out);
	}

	/**
	 * 居中打印图片
	 */
	public void printImage(Bitmap bitmap) {
		// ESC a 1 centres the image; after the raster, ESC 2 restores the default line spacing
		// that draw2PxPoint set to 0, and ESC a 0 goes back to left alignment.
		write(new byte[]{0x1B, 0x61, 0x01});
		write(draw2PxPoint(toGrayscale(bitmap)));
		write(new byte[]{0x1B, 0x32});
		write(new byte[]{0x1B, 0x61, 0x00});
	}

	/**
	 * 转为灰度图
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width = bmpOriginal.getWidth();
		int height = bmpOriginal.getHeight();
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		// The white fill comes first so transparent pixels end up white and print as blank dots.
		c.drawColor(Color.WHITE);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	/**
	 * 把图片转为 ESC * 33(24 点双密度)位图指令，每 24 行一条，行距先设为 0
	 */
	public static byte[] draw2PxPoint(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x1B);
		out.write(0x33);
		// ESC 3 0 sets line spacing to 0, so the 24-dot stripes print with no gap between them.
		out.write(0x00);
		// One stripe per 24 rows: a 50-row image gives stripes at top 0, 24 and 48, and the rows
		// past 49 in the last stripe are padded by px2Bit as white.
		for (int top = 0; top < height; top += 24) {
			out.write(0x1B);
			out.write(0x2A);
			out.write(33);
			// Width goes as low byte then high byte: 384 dots give 128 and 1.
			out.write(width % 256);
			out.write(width / 256);
			for (int x = 0; x < width; x++) {
				// Each column of a stripe is 3 bytes of 8 vertical dots, with the topmost dot in
				// the highest bit, so a stripe is 5 + 3 × width + 1 bytes.
				for (int m = 0; m < 3; m++) {
					int b = 0;
					for (int n = 0; n < 8; n++) {
						b = (b << 1) | px2Bit(x, top + m * 8 + n, bmp);
					}
					out.write(b);
				}
			}
			out.write(0x0A);
		}
		return out.toByteArray();
	}

	// 深色点为 1
	private static int px2Bit(int x, int y, Bitmap bmp) {
		// Rows below the image return 0, which pads the last stripe with white.
		if (y >= bmp.getHeight()) {
			return 0;
		}
		int pixel = bmp.getPixel(x, y);
		int red = (pixel >> 16) & 0xFF;
		int green = (pixel >> 8) & 0xFF;
		int blue = pixel & 0xFF;
		int gray = (int) (0.299 * red + 0.587 * green + 0.114 * blue);
		// Luma below 128 prints a dot: white (255) gives 0, a gray of 100 gives 1.
		return gray < 128 ? 1 : 0;
	}

	/**
	 * 开启云打印：在 9999 端口接收 "*fyprt=" 单据并用已连接的打印机打印
	 */
	public void login() {
		// Listens on the device's own address as given by IpUtil.
		udpServer = new UdpServer(IpUtil.getIpAddressString(), 9999);
		udpServer.setiMsg(new UdpServer.IMsg() {
			@Override
			public void getMsg(String string) {
				if (string.contains("*fyprt=")) {
					// Only the text after the first "*fyprt=" marker is parsed; text before it is
					// ignored.
					String data = string.substring(string.indexOf("*fyprt=") + "*fyprt=".length());
					final YunPrtBean bean;
					try {
						bean = new Gson().fromJson(data, YunPrtBean.class);
					} catch (JsonParseException e) {
						Log.e("info", "云打印数据解析失败");
						return;
					}
					// A null result from Gson is dropped like a parse error, so nothing is
					// printed.
					if (bean == null) {
						return;
					}
					// 打印流程要在主线程启动
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Prints on the device of the last connect call.
							YunPrtDataUtil.print(BluetoothService.this, device, bean);
						}
					});
				}
			}
		});
		// The listener runs on its own thread; getMsg is therefore called off the main thread,
		// which is why printing is posted above.
		new Thread(udpServer).start();
	}

	/**
	 * 关闭云打印
	 */
	public void clear() {
		if (udpServer != null) {
			// The server is told to stop and the reference dropped, so getLifeMsg reports false
			// from then on.
			udpServer.setUdpLife(false);
			udpServer = null;
		}
	}

	/**
	 * 云打印是否开启
	 */
	public boolean getLifeMsg() {
		// Reports off both when login was never called and when the server says it is no longer
		// live.
		return udpServer != null && udpServer.getLifeMsg();
	}

	/**
	 * Kept only for callers to read back; the service itself doesn't use them.
	 */
	public void setPrtid(String prtid, String prtname) {
		this.prtid = prtid;
		this.prtname = prtname;
	}

	public String getPrtid() {
		return prtid;
	}

	public String getPrtname() {
		return prtname;
	}

	/**
	 * 建立连接的线程
	 */
	private class ConnectThread extends Thread {
		private final BluetoothDevice remote;
		private BluetoothSocket socket;

		ConnectThread(BluetoothDevice remote) {
			this.remote = remote;
		}

		@Override
		public void run() {
			// 搜索会拖慢连接
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			try {
				socket = remote.createRfcommSocketToServiceRecord(SPP_UUID);
				socket.connect();
			} catch (IOException e) {
				// Closing the socket releases it on failure; the failure is reported only if this
				// thread is still the current connect attempt.
				cancel();
				synchronized (BluetoothService.this) {
					if (mConnectThread == this) {
						connectionFailed();
					}
				}
				return;
			}
			synchronized (BluetoothService.this) {
				// If connect or stop replaced this attempt while the socket was connecting, the
				// fresh socket is closed and nothing is reported.
				if (mConnectThread != this) {
					cancel();
					return;
				}
				connected(socket, remote);
			}
		}

		void cancel() {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				Log.e("info", "关闭蓝牙连接失败");
			}
		}
	}

	/**
	 * 已连接：读打印机返回的数据，写打印数据
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private InputStream in;
		private OutputStream outStream;

		ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
			try {
				in = socket.getInputStream();
				outStream = socket.getOutputStream();
			} catch (IOException e) {
				Log.e("info", "获取蓝牙数据流失败");
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			while (true) {
				try {
					// Blocks until the printer sends data; -1 means the stream ended and the
					// connection is treated as lost.
					int bytes = in.read(buffer);
					if (bytes < 0) {
						connectionLost(this);
						break;
					}
					// arg1 is the byte count and obj is the bytes decoded with the platform's
					// default charset.
					sendMessage(Message.obtain(null, MESSAGE_READ, bytes, -1, new String(buffer, 0, bytes)));
				} catch (IOException e) {
					connectionLost(this);
					break;
				}
			}
		}

		void write(byte[] buffer) {
			try {
				outStream.write(buffer);
				outStream.flush();
				// obj is the same array the caller passed in.
				sendMessage(Message.obtain(null, MESSAGE_WRITE, -1, -1, buffer));
			} catch (IOException e) {
				// A failed write clears CANPRINT and broadcasts "FALSEPRINT", but leaves the state
				// at STATE_CONNECTED; the read loop reports a real disconnect.
				CANPRINT = false;
				sendBroadcast(new Intent("FALSEPRINT"));
			}
		}

		void cancel() {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e("info", "关闭蓝牙连接失败");
			}
		}
	}
}
