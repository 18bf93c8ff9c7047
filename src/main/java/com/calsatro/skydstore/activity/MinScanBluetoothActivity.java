/*
 * Lets the user choose a Bluetooth receipt printer and print one business document or payment slip
 * on it; onCreate hands three device models over to LakalaPrintActivity instead. Printer work goes
 * through BluetoothService: a saved address or a tapped list entry is bound and connected, status
 * comes back as Messages to mHandler, and MESSAGE_READ stores the printer in the "MYPRINT"
 * preferences. getBundle reads the integer TAG and its document from the intent, and that tag
 * steers every later switch. For document tags the print button starts a chain run from each
 * onPostExecute: getParameterTask, then printTask, which loads paged rows into printList, then
 * getWareSalePayTask for four tags. The print itself goes to a Sunmi, Woosim, ZQ or default
 * utility, picked by isSUNMI, isWoosim and isZQ in that order.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.DeviceAdapter;
import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.FirstIncome;
import com.calsatro.skydstore.domain.FirstPay;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.Incomecost;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.domain.Incomedisc;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Paycost;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.domain.Paydisc;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.Tempcheckh;
import com.calsatro.skydstore.domain.Warecheckh;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.PrinterUtil;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SunmiPrinterUtils;
import com.calsatro.skydstore.utils.WoosimPrinterUtil;
import com.calsatro.skydstore.utils.ZQPrinterUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MinScanBluetoothActivity extends Activity {

	/**
	 * Bonded printers, filled by getPairedDevice and by completed bonds; a tap here connects
	 * (MyItemClick tag 1).
	 */
	private ListView infoList;
	/**
	 * Discovered printers that are not yet bonded, filled from ACTION_FOUND broadcasts; a tap here
	 * starts pairing (MyItemClick tag 2).
	 */
	private ListView otherList;
	private BluetoothAdapter bluetoothAdapter;
	private ImageButton backBtn;
	private Button flushBtn, printBtn;
	private DeviceAdapter deviceNameAdapter;
	private DeviceAdapter otherDeviceAdapter;
	private TextView titleTxt;
	/**
	 * Set only in onServiceConnected after a bind and cleared in onServiceDisconnected; the print
	 * button refuses to print while this is null, so startService alone in onStart never makes
	 * printing possible.
	 */
	private BluetoothService service;
	/**
	 * True only after bindService has returned true; onDestroy unbinds only when it is set, so a
	 * failed bind never leads to an unbind call.
	 */
	private boolean isBound;
	/**
	 * The printer currently targeted. It comes from the saved address, from a tap on the paired
	 * list, or from a bond that has just completed. isWoosim and isZQ read its name, so changing
	 * it also changes which printer utility handles the next print.
	 */
	private BluetoothDevice blueboothdevice;
	private Provorderh provorderh;
	/**
	 * Detail table name sent as "tablename" to loadprintnoteno; getBundle sets it only for
	 * document tags, so payment tags leave it null.
	 */
	private String tableName;
	private String noteno;
	private PrinterUtil printutil;
	/**
	 * One-based page index that printTask sends. It grows by one after each page that reports a
	 * positive total and goes back to 1 once printList holds all total rows, so a later reload
	 * starts from the first page again.
	 */
	private int page = 1;
	/**
	 * fyList, xsList, their totals, szList, basicInfo, money and remark are set only for tag 2030
	 * and are passed unchanged to printMoneyHouse.
	 */
	private List<Map<String, String>> fyList;
	private List<Map<String, String>> xsList;
	private String xshzxj;
	private String fyhzxj;
	/**
	 * Document kind read from the intent extra "TAG", default 0. A value that matches no case
	 * leaves every document field null and makes every print switch do nothing.
	 */
	private int tag;
	private SunmiPrinterUtils sunmiPrinterUtils;
	private Dialog dialog;
	private WoosimPrinterUtil woosimPrinterUtil;
	private String basicInfo;
	private String money;
	private String remark;
	private List<Map<String, String>> szList;
	private String szhzxj;
	/**
	 * Set only when onCreate redirects to LakalaPrintActivity; onDestroy then skips all teardown,
	 * because in that path no receiver was registered and no service was bound.
	 */
	private boolean isLklDevice;
	private Wareinh wareinh;
	private Wareouth wareouth;
	private Firsthouseh firsthouseh;
	private Warecheckh warecheckh;
	private Tempcheckh tempcheckh;
	private Allotouth allouth;
	private Allotinh allotinh;
	private Allotorderh allotorder;
	private Custorderh custorder;
	/**
	 * Sent as "houseid" by getParameterTask for five tags and by getWareSalePayTask whenever it is
	 * non-empty; getBundle fills it only for tags that pass "HOUSEID".
	 */
	private String houseId;
	private Paycurr paycurr;
	private Paycost paycost;
	private Paydisc paydisc;
	private Incomecurr incomecurr;
	private Incomecost incomecost;
	private Incomedisc incomedisc;
	private FirstPay firstpay;
	private FirstIncome firstincome;
	private String salename;
	/**
	 * Row count the server reports in printTask. The print button and printTask's onPostExecute
	 * both compare it with printList.size() to tell whether every page has been loaded.
	 */
	private int total;
	private ZQPrinterUtil mZQPrinterUtil;
	/**
	 * foot and header are loaded by getParameterTask only for tags 1103, 1201, 1301, 1302 and
	 * 1303; for other tags they stay null when handed to the printer utilities.
	 */
	private String foot;
	private String header;
	private int hzfs = 0;// 0：逐行 1：合并 2：单品
	/**
	 * Sort flag sent with every printTask request. It stays 0 unless getParameterTask finds a
	 * settings string longer than 17 characters whose third-character mode resolves to 0.
	 */
	private int sortfs;
	/**
	 * Kept as a one-character string. It comes from the intent for tag 2010, from the tag's
	 * preferences on the slow path, or from the second character of xxx, where "0" is turned into
	 * "1".
	 */
	private String quote;
	/**
	 * Cleared on MESSAGE_READ and only logged when the print button is pressed.
	 */
	private boolean isIllegal;
	/**
	 * Rows for tag 2010, taken whole from the intent extra "LIST" and printed without any server
	 * paging.
	 */
	private List<Jxchz> wareoutCheckList = new ArrayList<>();
	/**
	 * Print settings string from the server's "XXX" field. onPostExecute of getParameterTask
	 * decodes its first three characters and its eighteenth, the ZQ and default utilities receive
	 * it whole, and getWareSalePayTask sends it for tag 1102.
	 */
	private String xxx;
	private final String MD5 = "1DEDD06D66F5F4C4B835197598D6EE5E";
	/**
	 * Filled by getParameterTask.doInBackground; its onPostExecute reads this field, not the
	 * result parameter, and both refer to the same map.
	 */
	Map<String, String> map;
	// ---------------------------------
	public static final int MESSAGE_TOAST = 5;
	/**
	 * what codes that mHandler switches on; DEVICE_NAME and TOAST are keys read from the message's
	 * data Bundle.
	 */
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String phonetype = Build.MODEL;
		Log.v("info", "设备名称=" + phonetype);
		// Those three models reuse this same intent, with every extra, retargeted at
		// LakalaPrintActivity, so that activity receives the document; this one finishes without
		// touching Bluetooth.
		if (phonetype.equals("APOS A8") || phonetype.equals("V8") || phonetype.equals("V8.4")) {
			isLklDevice = true;
			Intent it = getIntent();
			it.setClass(MinScanBluetoothActivity.this, LakalaPrintActivity.class);
			startActivity(it);
			finish();
		} else {
			// requestWindowFeature has to run before setContentView, otherwise the framework
			// rejects the window feature.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.bluetoothdevice_list);
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// getDefaultAdapter returns null on hardware without Bluetooth. finish runs before
			// initView, so no receiver is registered, and onDestroy checks the adapter for that
			// reason.
			if (bluetoothAdapter == null) {
				Toast.makeText(getApplicationContext(), "此设备不支持蓝牙",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				initView();
				getBundle();
			}
		}

	}

	/**
	 * Binds the title, buttons and both device lists. Each list gets its own DeviceAdapter and its
	 * own MyItemClick mode, and the Bluetooth setup starts only after these views exist, because
	 * the receiver and getPairedDevice write into the adapters.
	 */
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
		titleTxt.setText("打印票据");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		backBtn.setOnClickListener(new MyClick());
		flushBtn = (Button) findViewById(R.id.btn_flush);
		printBtn = (Button) findViewById(R.id.btn_print);
		infoList = (ListView) findViewById(R.id.lv_paired_device);
		otherList = (ListView) findViewById(R.id.lv_other_device);
		infoList.setOnItemClickListener(new MyItemClick(1));
		otherList.setOnItemClickListener(new MyItemClick(2));
		flushBtn.setOnClickListener(new MyClick());
		printBtn.setOnClickListener(new MyClick());
		deviceNameAdapter = new DeviceAdapter(this);
		otherDeviceAdapter = new DeviceAdapter(this);
		infoList.setAdapter(deviceNameAdapter);
		otherList.setAdapter(otherDeviceAdapter);
		// enable() only starts turning the radio on and returns at once, so the bonded-device
		// query and discovery below may still run while the adapter is off.
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
		initBluetooth();
	}

	/**
	 * 注册广播、加载已配对设备并开始搜索
	 */
	private void initBluetooth() {
		// The receiver is registered before any bonded-device load or discovery, so early
		// ACTION_FOUND and bond broadcasts are not lost.
		addAction();
		getPairedDevice();
		if (!isSUNMI() || !isWoosim() || !isZQ()) {
			scanBluetooth();
		}
	}

	/**********************************************************************************************************************************
	 * 功能：主要是用来根据MAC地址查找所有已经配对的远程蓝牙设备(打开蓝牙后可以搜索到未配对的蓝牙),并获取和以前连接过的蓝牙地址重新连接
	 * 
	 * 
	 * 
	 ***********************************************************************************************************************************
	 */
	private void getPairedDevice() {
		/* 已配对的设备列表 */
		Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();
		// With no bonded devices at all, the saved address is not tried either, so no reconnect
		// happens.
		if (pairedDevice.size() > 0) {
			SharedPreferences msharedPreferences = getSharedPreferences(
					"MYPRINT", MODE_PRIVATE);
			String bluetoothaddress = msharedPreferences.getString(
					"BluetoothAddress", "");
			for (BluetoothDevice device : pairedDevice) {
				// Only devices whose name contains one of these substrings are listed; a device
				// with a null name is skipped. The receiver applies the same filter to discovered
				// devices.
				if (device.getName() != null && (device.getName().contains("AB-")
						|| device.getName().contains("蓝窗")
						|| device.getName().contains("LC")
						|| device.getName().contains("Lanchuang")
						|| device.getName().contains("rinter")
						|| device.getName().contains("nner"))) {
					deviceNameAdapter.addDevice(device);
				}
			}
			// 判断蓝牙地址是否有效、根据地址获取蓝牙设备
			if (BluetoothAdapter.checkBluetoothAddress(bluetoothaddress)) {
				blueboothdevice = bluetoothAdapter
						.getRemoteDevice(bluetoothaddress);
				if (blueboothdevice != null) {
					// Binding lets onServiceConnected connect to this saved printer without the
					// user choosing it again.
					connection2();// 连接蓝牙设备
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts BluetoothService and hands it the handler's Messenger when nothing has bound yet.
		// This does not set service, which only a bind through connection2 does.
		if (service == null) {
			connection();
		}
	}

	/**********************************************************************************************************************************
	 * 
	 * 
	 * 功能：查找附近所有支持蓝牙设备
	 * 
	 * 
	 ***********************************************************************************************************************************
	 */
	private void scanBluetooth() {
		// A scan already running is cancelled first, so that startDiscovery always begins a fresh
		// pass; results come back one by one as ACTION_FOUND broadcasts.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();// 查找附近所有蓝牙设备启动扫描
	}

	/**********************************************************************************************************************************
	 * 
	 * 功能：注册蓝牙搜索、配对及连接相关的广播
	 *  
	 ***********************************************************************************************************************************
	 */
	private void addAction() {
		/* 设置广播 */
		IntentFilter filter = new IntentFilter();
		/* 找到设备的广播 */
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		/* 搜索结束的广播 */
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		/* 配对状态改变的广播 */
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		/* 蓝牙连接失败广播 */
		filter.addAction("CONNECTFAILED");
		/*
		 * 广播:蓝牙连接成功
		 */
		filter.addAction("CANPRINT");
		filter.addAction("FALSEPRINT");
		// Registered once per onCreate and unregistered in onDestroy under the same adapter
		// condition.
		registerReceiver(receiver, filter); // 注册广播
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the service when it reports state 0; with no bound service yet, nothing happens
		// here.
		if (service != null && service.getState() == 0) {
			service.start();
		}

	}

	@Override
	protected void onPause() {
		// Discovery is stopped when the screen leaves the foreground and only starts again through
		// the refresh button or a new onCreate.
		super.onPause();
		/* 停止搜索 */
		bluetoothAdapter.cancelDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown mirrors setup. The receiver was registered only when an adapter exists, and the
		// service is unbound only when it was bound.
		if (!isLklDevice) {
			if (bluetoothAdapter != null) {
				bluetoothAdapter.cancelDiscovery();
			}
			// 没有蓝牙适配器时广播未注册
			if (receiver != null && bluetoothAdapter != null) {
				unregisterReceiver(receiver);
			}
			if (isBound) {
				unbindService(conn);
			}
		}
	}

	/**
	 * startService only. The Messenger wraps mHandler so the service can post MESSAGE_* codes back
	 * to this activity's main thread.
	 */
	private void connection() {
		Intent intent = new Intent(this, BluetoothService.class);
		intent.putExtra("Handler", new Messenger(mHandler));// 传mHandler跨进程通信时，使用Messenger传递。
		startService(intent);
	}

	private void connection2() {
		Intent intent = new Intent(this, BluetoothService.class);
		Messenger messenger = new Messenger(mHandler);// 传mHandler跨进程通信时，使用Messenger传递。
		intent.putExtra("Handler", messenger);
		// BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected then sets
		// service and connects to blueboothdevice.
		if (bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
			isBound = true;
		}
	}

	/**********************************************************************************************************************************
	 * 功能：蓝牙搜索广播
	 * 
	 * 
	 **********************************************************************************************************************************
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only ACTION_FOUND and ACTION_BOND_STATE_CHANGED are acted on; the other actions
			// registered in addAction reach this method and match neither branch.
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {// 找到蓝牙设备对象
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// 判断配对状态
				if (device.getBondState() != BluetoothDevice.BOND_BONDED
						&& device.getName() != null) {
					// Same name filter as getPairedDevice; bonded devices are skipped here because
					// they are already in the paired list.
					if (device.getName().contains("AB-")
							|| device.getName().contains("蓝窗")
							|| device.getName().contains("LC")
							|| device.getName().contains("Lanchuang")
							|| device.getName().contains("rinter")
							|| device.getName().contains("nner")) {
						otherDeviceAdapter.addDevice(device);
					}
				}
			} else if (action
					.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only a finished bond is handled. The device becomes the current target and moves
				// from the discovered list to the paired list, but no connection starts until the
				// user taps it.
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					blueboothdevice = device;
					deviceNameAdapter.addDevice(device);
					otherDeviceAdapter.deleteDevice(device);
					Toast.makeText(getApplicationContext(), "配对完成",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/*********************************************************************************************************************************
	 * 
	 * 功能：蓝牙连接的建立，并判断蓝牙连接状态(已连接上打印机还是未连接上)
	 * 
	 * 
	 **********************************************************************************************************************************
	 */
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {// 没连接上执行
			service = null;
		}

		// The parameter named service hides the field, so the field is assigned through the
		// qualified outer this.
		public void onServiceConnected(ComponentName name, IBinder service) {// 连接上执行
			// 在这里获取BluetoothService
			MinScanBluetoothActivity.this.service = ((BluetoothService.MyBinder) service)
					.getService();
			if (MinScanBluetoothActivity.this.service != null) {
				// 判断打印机是否可以连接
				if (MinScanBluetoothActivity.this.service.getState() == 3
						&& MinScanBluetoothActivity.this.service.CANPRINT == true) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "已连接打印机",
									Toast.LENGTH_SHORT).show();
						}
					});

				} else {
					MinScanBluetoothActivity.this.service
							.connect(blueboothdevice);
				}
			}
		}
	};

	/**********************************************************************************************************************************
	 * 功能：处理蓝牙服务发来的消息
	 * 
	 * 
	 ***********************************************************************************************************************************
	 */
	private final Handler mHandler = new Handler() {
		// The no-argument Handler attaches to the Looper of the thread that builds the activity,
		// so every message the service sends through the Messenger is handled on the main thread
		// and may show Toasts directly.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				Log.v("info", "MESSAGE_STATE_CHANGE");
				// Among state changes only STATE_CONNECTING gives feedback; every other state is
				// only logged through the outer case.
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTING:// 正在连接中
					Toast.makeText(getApplicationContext(), "正在连接",
							Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			case MESSAGE_WRITE:
				Log.v("info", "MESSAGE_WRITE");
				break;
			case MESSAGE_READ:
				Log.v("info", "MESSAGE_READ");
				isIllegal = false;
				// Every branch below writes the same two keys into "MYPRINT", the current
				// printer's name and address, which getPairedDevice reads on the next start to
				// reconnect. With no target device nothing is saved.
				if (blueboothdevice != null) {
					if (isSUNMI()) {
						SharedPreferences msharedPreferences = getSharedPreferences(
								"MYPRINT", MODE_PRIVATE);
						SharedPreferences.Editor medit = msharedPreferences.edit();
						medit.putString("BluetoothName",
								blueboothdevice.getName());
						medit.putString("BluetoothAddress",
								blueboothdevice.getAddress());
						// commit writes synchronously on the main thread, so the address is stored
						// before the next message is handled.
						medit.commit();
					} else {
						if (isWoosim() || isZQ()) {
							SharedPreferences msharedPreferences = getSharedPreferences(
									"MYPRINT", MODE_PRIVATE);
							SharedPreferences.Editor medit = msharedPreferences.edit();
							medit.putString("BluetoothName",
									blueboothdevice.getName());
							medit.putString("BluetoothAddress",
									blueboothdevice.getAddress());
							medit.commit();

						} else {
							String deviceon = (String) msg.obj;
							SharedPreferences msharedPreferences = getSharedPreferences(
									"MYPRINT", MODE_PRIVATE);
							SharedPreferences.Editor medit = msharedPreferences.edit();
							medit.putString("BluetoothName",
									blueboothdevice.getName());
							medit.putString("BluetoothAddress",
									blueboothdevice.getAddress());
							medit.commit();
						}
					}
				}
				break;
			case MESSAGE_DEVICE_NAME:// 已连接的蓝牙
				Log.v("info", "MESSAGE_DEVICE_NAME");
				// The service puts the connected printer's name under DEVICE_NAME in the message's
				// Bundle.
				String dname = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(getApplicationContext(), "已连接" + dname,
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_TOAST:
				Log.v("info", "MESSAGE_TOAST");
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	};

	private void getBundle() {
		Intent intent = getIntent();
		// A missing "TAG" extra gives 0, which matches no case, so every document field stays
		// null.
		tag = intent.getIntExtra("TAG", 0);
		switch (tag) {
		// Document tags store the header object, the detail table name and the note number that
		// printTask and getWareSalePayTask send. The extra key differs per tag, for example
		// "REFUNDINH" for 1103 and "REFOUNDOUT" for 1303.
		case 1101:
			provorderh = (Provorderh) intent.getSerializableExtra("PROVORDERH");
			tableName = "provorderm";
			noteno = provorderh.getNoteno();
			break;
		case 1102:
			wareinh = (Wareinh) intent.getSerializableExtra("WAREINH");
			tableName = "wareinm";
			noteno = wareinh.getNoteno();
			break;
		case 1103:
			wareinh = (Wareinh) intent.getSerializableExtra("REFUNDINH");
			tableName = "wareinm";
			// houseId is read only for tags 1103, 1201, 1301, 1302, 1303 and 1308; the other tags
			// leave it null.
			houseId = intent.getStringExtra("HOUSEID");
			noteno = wareinh.getNoteno();
			break;
		case 1201:
			wareouth = (Wareouth) intent.getSerializableExtra("SHOPSALE");
			salename = intent.getStringExtra("SALENAME");
			houseId = intent.getStringExtra("HOUSEID");
			tableName = "wareoutm";
			noteno = wareouth.getNoteno();
			break;
		case 1301:
			custorder = (Custorderh) intent.getSerializableExtra("CUSTORDER");
			houseId = intent.getStringExtra("HOUSEID");
			tableName = "custorderm";
			noteno = custorder.getNoteno();
			break;
		case 1302:
			wareouth = (Wareouth) intent.getSerializableExtra("WAREOUTH");
			houseId = intent.getStringExtra("HOUSEID");
			tableName = "wareoutm";
			noteno = wareouth.getNoteno();
			break;
		case 1303:
			wareouth = (Wareouth) intent.getSerializableExtra("REFOUNDOUT");
			houseId = intent.getStringExtra("HOUSEID");
			tableName = "wareoutm";
			noteno = wareouth.getNoteno();
			break;
		case 1308:
			custorder = (Custorderh) intent.getSerializableExtra("CUSTORDER");
			houseId = intent.getStringExtra("HOUSEID");
			tableName = "refundoutm";
			noteno = custorder.getNoteno();
			break;
		case 1401:
			allotorder = (Allotorderh) intent.getSerializableExtra("ALLOTORDER");
			tableName = "allotorderm";
			noteno = allotorder.getNoteno();
			break;
		case 1402:
			allouth = (Allotouth) intent.getSerializableExtra("ALLOUTH");
			tableName = "allotoutm";
			noteno = allouth.getNoteno();
			break;
		case 1403:
			allotinh = (Allotinh) intent.getSerializableExtra("ALLOTINH");
			tableName = "allotinm";
			noteno = allotinh.getNoteno();
			break;
		case 1501:
			tempcheckh = (Tempcheckh) intent.getSerializableExtra("TEMPCHECKH");
			tableName = "tempcheckm";
			noteno = tempcheckh.getNoteno();
			break;
		case 1502:
			warecheckh = (Warecheckh) intent.getSerializableExtra("WARECHECKH");
			tableName = "warecheckm";
			noteno = warecheckh.getNoteno();
			break;
		case 1508:
			firsthouseh = (Firsthouseh) intent.getSerializableExtra("FIRSTHOUSEH");
			tableName = "firsthousem";
			noteno = firsthouseh.getNoteno();
			break;
		// Payment tags 2000 to 2007 carry only their object; they need no table or note number
		// because they are printed from that object alone.
		case 2000:
			paycurr = (Paycurr) intent.getSerializableExtra("PAYCURR");
			break;
		case 2001:
			paycost = (Paycost) intent.getSerializableExtra("PAYCOST");
			break;
		case 2002:
			paydisc = (Paydisc) intent.getSerializableExtra("PAYDISC");
			break;
		case 2003:
			incomecurr = (Incomecurr) intent.getSerializableExtra("INCOMECURR");
			break;
		case 2004:
			incomecost = (Incomecost) intent.getSerializableExtra("INCOMECOST");
			break;
		case 2005:
			incomedisc = (Incomedisc) intent.getSerializableExtra("INCOMEDISC");
			break;
		case 2006:
			firstpay = (FirstPay) intent.getSerializableExtra("FIRSTPAY");
			break;
		case 2007:
			firstincome = (FirstIncome) intent.getSerializableExtra("FIRSTINCOME");
			break;
		case 2010:
			// Tag 2010 takes hzfs and quote straight from the intent, so getParameterTask never
			// runs for it; the int "quote", default 1, is kept as a string such as "1".
			hzfs = intent.getIntExtra("HZFS", 0);
			quote = intent.getIntExtra("quote", 1) + "";
			wareoutCheckList = (List<Jxchz>) intent.getSerializableExtra("LIST");
			break;
		case 2030:
			// Tag 2030 takes every value of the summary print from the intent; nothing is fetched
			// from the server for it.
			basicInfo = intent.getStringExtra("BasicInfo");
			xsList = (List<Map<String, String>>) intent.getSerializableExtra("xshz");
			xshzxj = intent.getStringExtra("xshzxj");
			fyList = (List<Map<String, String>>) intent.getSerializableExtra("fyhz");
			fyhzxj = intent.getStringExtra("fyhzxj");
			szList = (List<Map<String, String>>) intent.getSerializableExtra("szhz");
			szhzxj = intent.getStringExtra("szhzxj");
			money = intent.getStringExtra("money");
			remark = intent.getStringExtra("remark");
			break;
		}
	}

	/**
	 * Called from doInBackground, so the work is posted to the UI thread. The dialog is created
	 * once and shown again on later calls; each task's onPostExecute dismisses it through
	 * LoadingDialog.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(MinScanBluetoothActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}

	/**
	 * Parses space-separated hex pairs into bytes; lowercasing first means "3C 0A" and "3c 0a"
	 * both give {60, 10}. Only the first two characters of each token are read, and a token
	 * shorter than two characters throws.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		hexString = hexString.toLowerCase();
		String[] hexStrings = hexString.split(" ");
		byte[] bytes = new byte[hexStrings.length];
		for (int i = 0; i < hexStrings.length; i++) {
			char[] hexChars = hexStrings[i].toCharArray();
			// The high digit is shifted left four bits and ORed with the low digit. For "3c": 3 <<
			// 4 = 48, 48 | 12 = 60.
			bytes[i] = (byte) (charToByte(hexChars[0]) << 4 | charToByte(hexChars[1]));
		}
		return bytes;
	}

	private static byte charToByte(char c) {
		// Position in the lowercase hex alphabet, for example 'c' gives 12. Any other character
		// gives -1, which after the shift and OR sets the upper bits of the byte.
		return (byte) "0123456789abcdef".indexOf(c);
	}

	/**
	 * 按钮点击事件
	 */
	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener serves the back, print and refresh buttons, told apart by view id.
			switch (v.getId()) {
			// 上一个界面
			case R.id.img_common_back_other:
				onBackPressed();
				break;
			case R.id.btn_print:
				// Both checks are needed: service is null until a bind completes, and even a bound
				// service is refused unless it reports state 3.
				if (service == null) {
					Toast.makeText(getApplicationContext(), "你没有连接到一个设备!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 判断是否已连接
				if (service.getState() != 3) {
					Toast.makeText(getApplicationContext(), "你没有连接到一个设备!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Log.v("info", "isIllegal=" + isIllegal);
				// Fresh utility instances are made on every press, before any task runs; the
				// chained AsyncTasks print through these fields later, so they must be set here
				// first.
				printutil = new PrinterUtil();
				sunmiPrinterUtils = new SunmiPrinterUtils();
				woosimPrinterUtil = new WoosimPrinterUtil();
				mZQPrinterUtil = new ZQPrinterUtil();
				// Fast path: printList is already fully loaded from an earlier press, so this
				// prints at once with the hzfs, quote, foot, header and xxx still held in fields,
				// without any request. On the first press total is 0, so control goes to the else
				// branch. Payment tags never fill printList and so always go there as well.
				if (printList != null
						&& printList.size() == total
						&& printList.size() != 0
						&& total != 0) {
					switch (tag) {
					case 1101:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printProver(provorderh, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printProver(provorderh, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printProver(provorderh, printList, hzfs, quote, foot, header, xxx, service);
							} else {
								printutil.printProver(provorderh, printList, hzfs, quote, foot, header, xxx, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 1102:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printWareinh(wareinh, printList, listPayWay, incomebalMap, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printWareinh(wareinh, printList, listPayWay, incomebalMap, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printWareinh(wareinh, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, xxx, service);
							} else {
								Log.v("info", "normal---print");
								printutil.printWareinh(wareinh, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, xxx, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 1103:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printRefoundinh(wareinh, printList, hzfs, quote, foot, header, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printRefoundinh(wareinh, printList, hzfs, quote, foot, header, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printRefoundinh(wareinh, printList, hzfs, quote, foot, header, xxx, service);
							} else {
								printutil.printRefoundinh(wareinh, printList, hzfs, quote, foot, header, xxx, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 1201:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
							} else if (isZQ()) {
								mZQPrinterUtil.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
							} else {
								printutil.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 1301:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printCustomerh(custorder, printList,
										hzfs, quote, foot, header, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printCustomerh(custorder, printList, hzfs, quote, foot, header, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printCustomerh(custorder, printList, hzfs, quote, foot, header, xxx, service);
							} else {
								printutil.printCustomerh(custorder, printList, hzfs, quote, foot, header, xxx, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 1302:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
							} else if (isZQ()) {
								mZQPrinterUtil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
							} else {
								printutil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 1303:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
							} else if (isZQ()) {
								mZQPrinterUtil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
							} else {
								printutil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 1308:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printApplyOfReturn(custorder, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printApplyOfReturn(custorder, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printApplyOfReturn(custorder, printList, hzfs, quote, service);
							} else {
								printutil.printApplyOfReturn(custorder, printList, hzfs, quote, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 1401:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printAllotorderh(allotorder, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printAllotorderh(allotorder, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printAllotorderh(allotorder, printList, hzfs, quote, xxx, service);
							} else {
								printutil.printAllotorderh(allotorder, printList, hzfs, quote, xxx, service);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1402:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printAllotouth(allouth, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printAllotouth(allouth, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printAllotouth(allouth, printList, hzfs, quote, xxx, service);
							} else {
								printutil.printAllotouth(allouth, printList, hzfs, quote, xxx, service);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1403:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printAllotinh(allotinh, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printAllotinh(allotinh, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printAllotinh(allotinh, printList, hzfs, quote, xxx, service);
							} else {
								printutil.printAllotinh(allotinh, printList, hzfs, quote, xxx, service);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1501:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
							} else {
								printutil.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1508:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
							} else {
								printutil.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 2000:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printPaycurr(paycurr, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printPaycurr(paycurr, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printPaycurr(paycurr, service);
							} else {
								printutil.printPaycurr(paycurr, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2001:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printPaycost(paycost, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printPaycost(paycost, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printPaycost(paycost, service);
							} else {
								printutil.printPaycost(paycost, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2002:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printPaydisc(paydisc, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printPaydisc(paydisc, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printPaydisc(paydisc, service);
							} else {
								printutil.printPaydisc(paydisc, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2003:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printIncomecurr(incomecurr, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printIncomecurr(incomecurr, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printIncomecurr(incomecurr, service);
							} else {
								printutil.printIncomecurr(incomecurr, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2004:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printIncomecost(incomecost, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printIncomecost(incomecost, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printIncomecost(incomecost, service);
							} else {
								printutil.printIncomecost(incomecost, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2005:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printIncomedisc(incomedisc, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printIncomedisc(incomedisc, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printIncomedisc(incomedisc, service);
							} else {
								printutil.printIncomedisc(incomedisc, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2006:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printFirstpay(firstpay, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printFirstpay(firstpay, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printFirstpay(firstpay, service);
							} else {
								printutil.printFirstpay(firstpay, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2007:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printFirstIncome(firstincome, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printFirstIncome(firstincome, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printFirstIncome(firstincome, service);
							} else {
								printutil.printFirstIncome(firstincome, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2030:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printMoneyHouse(basicInfo, xsList, xshzxj, fyList, fyhzxj, szList, szhzxj, money, remark, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printMoneyHouse(basicInfo, xsList, xshzxj, fyList, fyhzxj, szList, szhzxj, money, remark, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printMoneyHouse(basicInfo, xsList, xshzxj, fyList, fyhzxj, szList, szhzxj, money, remark, service);
							} else {
								printutil.printMoneyHouse(basicInfo, xsList, xshzxj, fyList, fyhzxj, szList, szhzxj, money, remark, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					}
				} else {
					// Tag 2010 prints its intent list at once and returns. There is no Sunmi
					// branch, so a Sunmi device that is neither Woosim nor ZQ uses PrinterUtil.
					if (tag == 2010) {
						try {
							if (isWoosim()) {
								woosimPrinterUtil.printWareoutCheck(wareoutCheckList, hzfs, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printWareoutCheck(wareoutCheckList, hzfs, service, quote);
							} else {
								printutil.printWareoutCheck(wareoutCheckList, hzfs, service, quote);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						return;
					}
					// Preferences are named after the tag, for example the file "1201". They hold
					// hzfs and QUOTE as getParameterTask last stored them, with 0 and "1" on a
					// first run. Document tags overwrite these again when getParameterTask
					// finishes.
					SharedPreferences sp = getSharedPreferences(tag + "", Context.MODE_PRIVATE);
					hzfs = sp.getInt("HZFS", 0);
					quote = sp.getString("QUOTE", "1");
					switch (tag) {
					// Payment and summary tags print straight from their intent objects; they need
					// neither rows nor print settings from the server.
					case 2000:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printPaycurr(paycurr, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printPaycurr(paycurr, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printPaycurr(paycurr, service);
							} else {
								printutil.printPaycurr(paycurr, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2001:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printPaycost(paycost, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printPaycost(paycost, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printPaycost(paycost, service);
							} else {
								printutil.printPaycost(paycost, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2002:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printPaydisc(paydisc, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printPaydisc(paydisc, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printPaydisc(paydisc, service);
							} else {
								printutil.printPaydisc(paydisc, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2003:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printIncomecurr(incomecurr, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printIncomecurr(incomecurr, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printIncomecurr(incomecurr, service);
							} else {
								printutil.printIncomecurr(incomecurr, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2004:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printIncomecost(incomecost, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printIncomecost(incomecost, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printIncomecost(incomecost, service);
							} else {
								printutil.printIncomecost(incomecost, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2005:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printIncomedisc(incomedisc, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printIncomedisc(incomedisc, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printIncomedisc(incomedisc, service);
							} else {
								printutil.printIncomedisc(incomedisc, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2006:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printFirstpay(firstpay, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printFirstpay(firstpay, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printFirstpay(firstpay, service);
							} else {
								printutil.printFirstpay(firstpay, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2007:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printFirstIncome(firstincome, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printFirstIncome(firstincome, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printFirstIncome(firstincome, service);
							} else {
								printutil.printFirstIncome(firstincome, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 2030:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printMoneyHouse(basicInfo, xsList, xshzxj, fyList, fyhzxj, szList, szhzxj, money, remark, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printMoneyHouse(basicInfo, xsList, xshzxj, fyList, fyhzxj, szList, szhzxj, money, remark, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printMoneyHouse(basicInfo, xsList, xshzxj, fyList, fyhzxj, szList, szhzxj, money, remark, service);
							} else {
								printutil.printMoneyHouse(basicInfo, xsList, xshzxj, fyList, fyhzxj, szList, szhzxj, money, remark, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					// Each document tag starts the chain getParameterTask, then printTask, then
					// getWareSalePayTask for 1102, 1201, 1302 and 1303, and the print happens at
					// the end of that chain.
					case 1501:
						new getParameterTask().execute();
						break;
					case 1502:
						// Tag 1502 reaches this point on every press, because printList is never
						// loaded for it, so it only shows this message.
						Toast.makeText(getApplicationContext(), "库存盘点暂不支持打印", Toast.LENGTH_SHORT).show();
						break;
					case 1508:
						new getParameterTask().execute();
						break;
					case 1101:
						new getParameterTask().execute();
						break;
					case 1102:
						new getParameterTask().execute();
						break;
					case 1103:
						new getParameterTask().execute();
						break;
					case 1201:
						new getParameterTask().execute();
						break;
					case 1301:
						new getParameterTask().execute();
						break;
					case 1302:
						new getParameterTask().execute();
						break;
					case 1303:
						new getParameterTask().execute();
						break;
					case 1308:
						new getParameterTask().execute();
						break;
					case 1401:
						new getParameterTask().execute();
						break;
					case 1402:
						new getParameterTask().execute();
						break;
					case 1403:
						new getParameterTask().execute();
						break;
					}
				}
				break;
			case R.id.btn_flush:
				// Refresh empties both lists, reloads the bonded printers, which may bind again to
				// the saved address, and starts a new discovery.
				if (deviceNameAdapter != null) {
					deviceNameAdapter.clear();
				}
				if (otherDeviceAdapter != null) {
					otherDeviceAdapter.clear();
				}
				getPairedDevice();
				scanBluetooth();
				break;
			}

		}
	}

	private class MyItemClick implements AdapterView.OnItemClickListener {
		/**
		 * This field shadows the activity's tag: 1 marks the paired list and 2 the discovered
		 * list.
		 */
		private int tag;

		public MyItemClick(int tag) {
			this.tag = tag;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			/* 停止查找设备 */
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			switch (tag) {
			case 1:
				/* 获取要连接的蓝牙设备 */
				blueboothdevice = (BluetoothDevice) infoList
						.getItemAtPosition(position);
				// With a bound service the connect call is direct; otherwise connection2 binds,
				// and onServiceConnected connects to the device just chosen.
				if (service != null) {
					service.connect(blueboothdevice);
				} else {
					connection2();
				}
				break;
			case 2:
				Log.v("info", "tag = 2");
				/* 获取要配对的蓝牙设备 */
				BluetoothDevice otherDevice = (BluetoothDevice) otherList
						.getItemAtPosition(position);
				// createBond only starts pairing. The result comes back as
				// ACTION_BOND_STATE_CHANGED, and the receiver then moves the device to the paired
				// list.
				otherDevice.createBond();
				break;
			}
		}
	}

	private boolean isSUNMI() {
		// Reads the device brand from the system property, not from the chosen printer, and
		// compares it ignoring case. Every dispatch chain tests this first, so on such hardware
		// the Sunmi utility handles every tag it covers.
		String BRAND = SystemProperties.get("ro.product.brand");
		if (BRAND.equalsIgnoreCase("SUNMI")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isWoosim() {
		if (blueboothdevice != null) {
			// Only the exact name "WOOSIM" counts; this is tested before isZQ in every chain.
			if (blueboothdevice.getName().equals("WOOSIM")) {
				Log.v("info", blueboothdevice.getName() + "---" + blueboothdevice.getAddress());
				return true;
			}
		}
		return false;
	}

	private boolean isZQ() {
		if (blueboothdevice != null) {
			// Any printer whose name contains "AB-" counts, the same substring the list filter
			// admits.
			if (blueboothdevice.getName().contains("AB-")) {
				Log.v("info", blueboothdevice.getName() + "---" + blueboothdevice.getAddress());
				return true;
			}
		}
		return false;
	}

	/********************************************************************************************************************************** 
	 * 
	 * 功能:加载数据
	 * 
	 * 
	 *********************************************************************************************************************************
	 */
	class printTask extends AsyncTask<String, Void, ArrayList<Wareoutm>> {

		@Override
		protected ArrayList<Wareoutm> doInBackground(String... params) {
			// doInBackground posts the dialog to the UI thread; it stays up across all pages and
			// is dismissed only when the chain ends or fails.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				// Each request sends the current page, the page size Constants.ROWS, the detail
				// table and the note number, plus hzfs and sortfs, which decide how the server
				// groups and orders the rows.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("tablename", tableName);
				jsonObject.put("noteno", noteno);
				jsonObject.put("hzfs", hzfs);
				jsonObject.put("sortfs", sortfs);
				String doPost = HttpUtils.doPost("loadprintnoteno", jsonObject, 0);
				final JSONObject json = new JSONObject(doPost);
				// A "syserror" reply shows that message and returns null, so onPostExecute only
				// dismisses the dialog and no more pages are fetched.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(MinScanBluetoothActivity.this, "", "", syserror);
						}
					});
					return null;
				}
				total = json.getInt("total");
				JSONArray jsonArray = json.getJSONArray("rows");
				// Only a positive total moves page forward and appends rows. A total of 0 falls
				// through to the null return, so nothing is printed and the dialog is dismissed.
				if (total > 0) {
					page += 1;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						String warename;
						String wareno;
						String color;
						String size;
						String amount;
						String price;
						String price0 = null;
						String discount = null;
						String curr;
						Wareoutm wareOut;
						// hzfs decides which columns each row has: 0 reads colour and size, 1
						// reads colour only, and 2 reads neither, matching the server grouping
						// requested above.
						switch (hzfs) {
						case 0:
							warename = obj.getString("WARENAME");
							wareno = obj.getString("WARENO");
							color = obj.getString("COLORNAME");
							size = obj.getString("SIZENAME");
							amount = obj.getString("AMOUNT");
							price = obj.getString("PRICE");
							// Tags 1308, 1401, 1402, 1403, 1501 and 1508 read neither PRICE0 nor
							// DISCOUNT, so price0 is taken from PRICE and the discount stays unset
							// on the row.
							if (tag != 1401 && tag != 1402 && tag != 1403 && tag != 1501 && tag != 1308 && tag != 1508) {
								price0 = ArithUtils.format(0, obj.getString("PRICE0"));
								discount = ArithUtils.format(1, obj.getString("DISCOUNT"));
							} else {
								price0 = ArithUtils.format(0, obj.getString("PRICE"));
							}
							curr = ArithUtils.format(0, obj.getString("CURR"));
							wareOut = new Wareoutm();
							wareOut.setWarename(warename);
							wareOut.setWareno(wareno);
							wareOut.setColor(color);
							wareOut.setSize(size);
							wareOut.setPrice0(price0);
							wareOut.setPrice(price);
							wareOut.setAmount(amount);
							if (tag != 1401 && tag != 1402 && tag != 1403 && tag != 1501 && tag != 1308 && tag != 1508) {
								wareOut.setDiscount(discount);
							}
							wareOut.setCurr(curr);
							printList.add(wareOut);
							break;
						case 1:
							warename = obj.getString("WARENAME");
							wareno = obj.getString("WARENO");
							color = obj.getString("COLORNAME");
							amount = obj.getString("AMOUNT");
							price = obj.getString("PRICE");
							curr = ArithUtils.format(0, obj.getString("CURR"));
							wareOut = new Wareoutm();
							wareOut.setWarename(warename);
							wareOut.setWareno(wareno);
							wareOut.setColor(color);
							wareOut.setPrice0(price);
							// In modes 1 and 2 price0 first copies PRICE and is then replaced by
							// the formatted PRICE0 for every tag outside the six listed.
							wareOut.setPrice(price);
							wareOut.setAmount(amount);
							if (tag != 1401 && tag != 1402 && tag != 1403 && tag != 1501 && tag != 1308 && tag != 1508) {
								price0 = ArithUtils.format(0, obj.getString("PRICE0"));
								discount = ArithUtils.format(1, obj.getString("DISCOUNT"));
								wareOut.setDiscount(discount);
								wareOut.setPrice0(price0);
							}
							wareOut.setCurr(curr);
							printList.add(wareOut);
							break;
						case 2:
							warename = obj.getString("WARENAME");
							wareno = obj.getString("WARENO");
							amount = obj.getString("AMOUNT");
							price = obj.getString("PRICE");
							curr = ArithUtils.format(0, obj.getString("CURR"));
							wareOut = new Wareoutm();
							wareOut.setWarename(warename);
							wareOut.setWareno(wareno);
							wareOut.setPrice0(price);
							wareOut.setPrice(price);
							wareOut.setAmount(amount);
							if (tag != 1401 && tag != 1402 && tag != 1403 && tag != 1501 && tag != 1308 && tag != 1508) {
								price0 = ArithUtils.format(0, obj.getString("PRICE0"));
								discount = ArithUtils.format(1, obj.getString("DISCOUNT"));
								wareOut.setDiscount(discount);
								wareOut.setPrice0(price0);
							}
							wareOut.setCurr(curr);
							printList.add(wareOut);
							break;
						}
					}
					// Returns the shared list itself, which keeps every page loaded so far.
					return printList;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Wareoutm> result) {
			super.onPostExecute(result);
			if (result == null) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
			} else {
				// Loading is complete when the list size equals the server's total. With a page
				// size of 20 and a total of 45, three tasks run with pages 1, 2 and 3, and only
				// after the third does 45 equal total. page then goes back to 1.
				if (printList.size() == total) {
					LoadingDialog.setLoadingDialogDismiss(dialog);
					page = 1;
					switch (tag) {
					case 1101:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printProver(provorderh, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printProver(provorderh, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printProver(provorderh, printList, hzfs, quote, foot, header, xxx, service);
							} else {
								printutil.printProver(provorderh, printList, hzfs, quote, foot, header, xxx, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 1102:
						// Tags 1102, 1201, 1302 and 1303 also need payment data, so
						// getWareSalePayTask prints them once that data has arrived.
						new getWareSalePayTask().execute();
						break;
					case 1103:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printRefoundinh(wareinh, printList, hzfs, quote, foot, header, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printRefoundinh(wareinh, printList, hzfs, quote, foot, header, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printRefoundinh(wareinh, printList, hzfs, quote, foot, header, xxx, service);
							} else {
								printutil.printRefoundinh(wareinh, printList, hzfs, quote, foot, header, xxx, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 1201:
						new getWareSalePayTask().execute();
						break;
					case 1301:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printCustomerh(custorder, printList, hzfs, quote, foot, header, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printCustomerh(custorder, printList, hzfs, quote, foot, header, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printCustomerh(custorder, printList, hzfs, quote, foot, header, xxx, service);
							} else {
								printutil.printCustomerh(custorder, printList, hzfs, quote, foot, header, xxx, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 1302:
						new getWareSalePayTask().execute();
						break;
					case 1303:
						new getWareSalePayTask().execute();
						break;
					case 1308:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printApplyOfReturn(custorder, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printApplyOfReturn(custorder, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printApplyOfReturn(custorder, printList, hzfs, quote, service);
							} else {
								printutil.printApplyOfReturn(custorder, printList, hzfs, quote, service);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 1401:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printAllotorderh(allotorder, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printAllotorderh(allotorder, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printAllotorderh(allotorder, printList, hzfs, quote, xxx, service);
							} else {
								printutil.printAllotorderh(allotorder, printList, hzfs, quote, xxx, service);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1402:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printAllotouth(allouth, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printAllotouth(allouth, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printAllotouth(allouth, printList, hzfs, quote, xxx, service);
							} else {
								printutil.printAllotouth(allouth, printList, hzfs, quote, xxx, service);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1403:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printAllotinh(allotinh, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printAllotinh(allotinh, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printAllotinh(allotinh, printList, hzfs, quote, xxx, service);
							} else {
								printutil.printAllotinh(allotinh, printList, hzfs, quote, xxx, service);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1501:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
							} else {
								printutil.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1508:
						try {
							if (isSUNMI()) {
								sunmiPrinterUtils.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
							} else if (isWoosim()) {
								woosimPrinterUtil.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
							} else if (isZQ()) {
								mZQPrinterUtil.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
							} else {
								printutil.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				} else {
					// Not everything is loaded yet, so another task fetches the next page using
					// the page value already advanced.
					new printTask().execute();
				}
			}
		}
	}

	/********************************************************************************************************************************** 
	 * 
	 * 功能:获取设置打印参数
	 * 
	 * 
	 *********************************************************************************************************************************
	 */
	private class getParameterTask extends AsyncTask<String, List<String>, Map<String, String>> {

		@Override
		protected Map<String, String> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// The tag is sent as "progid", so the server returns settings for this kind of
				// document; only five tags also send houseid.
				jsonObject.put("progid", tag);
				if (tag == 1201 || tag == 1302 || tag == 1303 || tag == 1103 || tag == 1301) {
					jsonObject.put("houseid", houseId);
				}
				String doPost = HttpUtils.doPost("getprintcs", jsonObject, 0);
				final JSONObject json = new JSONObject(doPost);
				// A "syserror" reply shows its message and falls through to the null return, which
				// stops the chain in onPostExecute.
				if (json.has("syserror")) {
					runOnUiThread(new Runnable() {
						final String syserror = json.getString("syserror");

						@Override
						public void run() {
							ShowDialog.showPromptDialog(MinScanBluetoothActivity.this, "", "", syserror);
						}
					});
				} else {
					// A positive "result" means the settings were read; otherwise the server's
					// "msg" is shown and null is returned.
					int total = json.getInt("result");
					if (total > 0) {//读取成功
						String xxx = json.getString("XXX");
						// An empty XXX, or one of at most two characters, is replaced by a run of
						// zeros, which onPostExecute decodes to hzfs 0, quote "1" and mode 0; at
						// 17 characters it is too short for sortfs, so sortfs keeps its value.
						if (TextUtils.isEmpty(xxx)) {
							xxx = "00000000000000000";
						}
						if (xxx.length() <= 2) {
							xxx = "00000000000000000";
						}
						map = new HashMap<String, String>();
						// optString returns an empty string when a key is absent, so the footer
						// code in onPostExecute always gets a string for these five tags.
						if ((tag + "").equals("1201") || (tag + "").equals("1302") || (tag + "").equals("1303") || (tag + "").equals("1103") || (tag + "").equals("1301")) {
							String footerStr = json.optString("PRTFOOTER");
							String headerStr = json.optString("PRTHEADER");
							map.put("HEADER", headerStr);
							map.put("FOOTER", footerStr);
						}
						map.put("XXX", xxx);
						return map;
					} else {
						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			if (result == null) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
			} else {
				// Decodes the settings string by position. For "1021" followed by more characters:
				// hzfs 1, quote "0" becomes "1", mode 2 becomes 0. A non-digit in these positions
				// makes parseInt throw here, outside any try block.
				xxx = map.get("XXX");
				hzfs = Integer.parseInt(map.get("XXX").substring(0, 1));//合并（0：逐行 1：合并 2：单品）
				quote = map.get("XXX").substring(1, 2);
				if ("0".equals(quote)) {
					quote = "1";
				}
				int fangshi;
				if (map.get("XXX").length() < 3) {
					fangshi = 0;
				} else {
					// The third character selects a print class that is stored below; the value 2
					// is handled like 0.
					fangshi = Integer.parseInt(map.get("XXX").substring(2, 3));
					if (fangshi == 2) {
						fangshi = 0;
					}
					if (fangshi == 0 && xxx.length() > 17) {
						// sortfs is read only when fangshi ends up 0 and XXX is long enough. It is the digit
						// at index 17 of XXX and is sent with every page request in printTask.
						sortfs = Integer.parseInt(String.valueOf(xxx.charAt(17)));
					}
				}
				// These per-tag preferences are read back by the print button's else branch on
				// later presses.
				SharedPreferences sp = getSharedPreferences(tag + "", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("HZFS", hzfs);
				edit.putInt("PrintClass", fangshi);
				edit.putString("QUOTE", quote);
				// Header and footer are refreshed only for the five tags that requested them in
				// doInBackground; for others the fields keep their previous values.
				if ((tag + "").equals("1201") || (tag + "").equals("1302") || (tag + "").equals("1303") || (tag + "").equals("1103") || (tag + "").equals("1301")) {
					foot = map.get("FOOTER");
					header = map.get("HEADER");
					// Only the footer is unescaped. "&nbsp;" becomes a space and "<br/> ", with
					// its trailing space, becomes a newline. The header is stored as received.
					if (foot.contains("&nbsp;")) {
						foot = foot.replace("&nbsp;", " ");
					}
					if (foot.contains("<br/> ")) {
						foot = foot.replace("<br/> ", "\n");
					}
					edit.putString("FOOTER", foot);
					edit.putString("HEADER", header);
				}
				// Settings are saved before the first page request, and printTask then runs with
				// hzfs and sortfs already decoded.
				edit.commit();
				new printTask().execute();
			}
		}
	}

	/********************************************************************************************************************************** 
	 * 
	 * 功能:获取单据的付款方式及结算信息
	 * 
	 * 
	 *********************************************************************************************************************************
	 */
	ArrayList<Wareoutm> printList = new ArrayList<Wareoutm>();
	/**
	 * Filled with the balance fields of tags 1102, 1302 and 1303 and passed to their print calls;
	 * tag 1201 prints without it.
	 */
	Map<String, String> incomebalMap = new HashMap<String, String>();
	/**
	 * Payment lines appended by getWareSalePayTask; for tag 1201 entries carry no PAYNO.
	 */
	ArrayList<PayWay> listPayWay = new ArrayList<PayWay>();

	@SuppressLint("InlinedApi")
	public class getWareSalePayTask extends AsyncTask<String, List<String>, ArrayList<PayWay>> {

		/**
		 * The server method is picked by tag, and only 1102 also sends the settings string xxx.
		 * The task is started only from printTask for these four tags, so method is always set
		 * here.
		 */
		@Override
		protected ArrayList<PayWay> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				// houseid is sent only when getBundle received one.
				if (!TextUtils.isEmpty(houseId)) {
					jsonObject.put("houseid", houseId);
				}
				String method = null;
				if (tag == 1102) {
					method = "getwareinpaye";
					jsonObject.put("xxx", xxx);
				} else if (tag == 1201) {
					method = "getwaresalepay";
				} else if (tag == 1302) {
					method = "getwareoutpaye";
				} else if (tag == 1303) {
					method = "getrefundoutpaye";
				}
				String doPost = HttpUtils.doPost(method, jsonObject, 0);
				final JSONObject json = new JSONObject(doPost);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(MinScanBluetoothActivity.this, "", "", syserror);
						}
					});
					return null;
				}
				// Tags 1102, 1302 and 1303 read "result", the balance fields and PAYLIST; tag 1201
				// reads "total" and "rows", which give payment names and amounts only.
				switch (tag) {
				case 1102:
				case 1302:
				case 1303:
					int total = json.getInt("result");
					if (total > 0) {
						incomebalMap.put("TOTALCURR", ArithUtils.format(0, json.getString("TOTALCURR")));
						incomebalMap.put("TOTALAMT", json.getString("TOTALAMT"));
						incomebalMap.put("BALCURR", ArithUtils.format(0, json.getString("BALCURR")));
						incomebalMap.put("BALCURR0", ArithUtils.format(0, json.getString("BALCURR0")));
						incomebalMap.put("QKCURR", ArithUtils.format(0, json.getString("QKCURR")));
						incomebalMap.put("FREECURR", ArithUtils.format(0, json.getString("FREECURR")));
						incomebalMap.put("CHECKCURR", ArithUtils.format(0, json.getString("CHECKCURR")));

						JSONArray payArray = json.getJSONArray("PAYLIST");
						for (int i = 0; i < payArray.length(); i++) {
							JSONObject obj = payArray.getJSONObject(i);
							String payno = obj.getString("PAYNO");
							String payname = obj.getString("PAYNAME");
							String curr = ArithUtils.format(0, obj.getString("CURR"));
							PayWay payway = new PayWay();
							payway.setPayname(payname);
							payway.setCurr(curr);
							payway.setPayno(payno);
							listPayWay.add(payway);
						}
					}
					break;
				case 1201:
					if (json.getInt("total") > 0) {
						JSONArray jsonArray;
						jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String payname = obj.getString("PAYNAME");
							String curr = ArithUtils.format(0, obj.getString("CURR"));
							PayWay payway = new PayWay();
							payway.setPayname(payname);
							payway.setCurr(curr);
							listPayWay.add(payway);
						}
					}
					break;
				}
				// The list is returned even when result or total is not positive, so printing
				// still goes ahead with no payment lines.
				return listPayWay;
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<PayWay> result) {
			super.onPostExecute(result);
			// The dialog is dismissed before printing, and a null result ends the chain without
			// printing.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
				try {
					switch (tag) {
					case 1102:
						if (isSUNMI()) {
							sunmiPrinterUtils.printWareinh(wareinh, printList, listPayWay, incomebalMap, hzfs, quote, service);
						} else if (isWoosim()) {
							woosimPrinterUtil.printWareinh(wareinh, printList, listPayWay, incomebalMap, hzfs, quote, service);
						} else if (isZQ()) {
							mZQPrinterUtil.printWareinh(wareinh, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, xxx, service);
						} else {
							printutil.printWareinh(wareinh, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, xxx, service);
						}
						break;
					case 1201:
						if (isSUNMI()) {
							sunmiPrinterUtils.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service);
						} else if (isWoosim()) {
							woosimPrinterUtil.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
						} else if (isZQ()) {
							mZQPrinterUtil.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
						} else {
							printutil.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
						}
						break;
					case 1302:
						if (isSUNMI()) {
							sunmiPrinterUtils.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service);
						} else if (isWoosim()) {
							woosimPrinterUtil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
						} else if (isZQ()) {
							mZQPrinterUtil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
						} else {
							printutil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
						}
						break;
					case 1303:
						if (isSUNMI()) {
							sunmiPrinterUtils.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service);
						} else if (isWoosim()) {
							woosimPrinterUtil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
						} else if (isZQ()) {
							mZQPrinterUtil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
						} else {
							printutil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
						}
						break;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
