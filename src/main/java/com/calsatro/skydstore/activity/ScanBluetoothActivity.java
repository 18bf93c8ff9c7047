/*
 * Lets the user pick a paired or nearby Bluetooth printer and print one business document, whose
 * kind is chosen by the integer TAG extra. onCreate registers a receiver that fills the paired and
 * other device lists, binds back to the address last saved under MYPRINT, and reads the document
 * header from the launching Intent. BluetoothService reports to mHandler through a Messenger and
 * is reached through conn once bound. Pressing print requires service state 3, then either
 * reprints rows already held in printList or runs getParameterTask, then printTask page by page,
 * then for four tags getWareSalePayTask, each step started from the previous one's onPostExecute.
 * Each print call goes to one of four printer helpers, chosen by isSUNMI, isWoosim and isZQ in
 * that order, with PrinterUtil as the fallback.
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

/**
 * State lives in instance fields shared by the click listener, the receiver, the service callbacks
 * and three AsyncTask subclasses. The doInBackground methods run on a worker thread and write
 * printList, listPayWay, incomebalMap, total, page and map there. onPostExecute reads these fields
 * on the main thread, and UI work from a worker goes through runOnUiThread.
 */
public class ScanBluetoothActivity extends Activity {
    private TextView titleTxt;
    private ImageButton backBtn;
    private Button flushBtn, printBtn;
    /**
     * deviceNameAdapter backs the paired list and otherDeviceAdapter backs the list of unbonded
     * devices found by discovery; both are created in initView before anything adds to them.
     */
    private DeviceAdapter deviceNameAdapter, otherDeviceAdapter;
    /**
     * Default adapter. onCreate finishes the activity when it is null, so later code uses it
     * without a null check; onDestroy checks anyway because it also runs on that early-finish
     * path.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The printer currently chosen or restored from MYPRINT. It is set by getPairedDevice, a tap
     * in the paired list or a completed bond, and read by conn, mHandler, isWoosim and isZQ. It
     * stays null until one of those runs.
     */
    private BluetoothDevice blueboothdevice;
    private ListView infoList, otherList;
    /**
     * Bound BluetoothService instance, set in onServiceConnected and cleared on disconnect. While
     * it is null, printing is refused, and a tap in the paired list binds instead of connecting
     * directly.
     */
    private BluetoothService service;
    private BlueToothReceiver receiver;
    /**
     * True only after bindService returned true in connection2, so onDestroy unbinds exactly when
     * a bind was requested.
     */
    private boolean isBound;
    /**
     * Printer helpers are created fresh on every print press that passes the connection check. The
     * tasks started from that press use these same instances, so they must exist before any task
     * runs.
     */
    private PrinterUtil printutil;
    private SunmiPrinterUtils sunmiPrinterUtils;
    private WoosimPrinterUtil woosimPrinterUtil;
    private ZQPrinterUtil mZQPrinterUtil;
    private final String MD5 = "1DEDD06D66F5F4C4B835197598D6EE5E";
    /**
     * Next page number sent by printTask. It is incremented after each page that reports rows and
     * reset to 1 once printList holds all total rows.
     */
    private int page = 1;//页数
    /**
     * xxx is the parameter string from getprintcs; header and foot are the ticket header and
     * footer text, filled only for the seven tags that request them. All three stay null until
     * getParameterTask succeeds in this activity instance.
     */
    private String xxx, header, foot;
    /**
     * Statement fields passed in by the launching Intent only for tag 2030 and forwarded unchanged
     * to printMoneyHouse.
     */
    private String xshzxj, fyhzxj, szhzxj, basicInfo, money, remark;
    private List<Map<String, String>> xsList, fyList, szList;
    /**
     * Set in onCreate when this activity forwards itself and finishes. onDestroy then skips
     * Bluetooth teardown, because nothing was registered or bound.
     */
    private boolean isLklDevice;     //是否是lakala

    private Provorderh provorderh;    //采购单
    private Wareinh wareinh;        //采购入库单
    private Wareouth wareouth;      //销售出库单
    private String salename;
    private Custorderh custorder;   //客户订货单
    private Allotorderh allotorder; //调拨订货单
    private Allotouth allouth;      //调拨出库单
    private Allotinh allotinh;      //调拨入库单
    private Tempcheckh tempcheckh;  //库存盘点表
    private Warecheckh warecheckh;   //盘点处理单
    private Firsthouseh firsthouseh;//期初盘点单
    private Paycost paycost;        //费用单
    private Paycurr paycurr;        //付款单
    private Paydisc paydisc;        //折扣单
    private Incomecost incomecost;  //费用单
    private Incomecurr incomecurr;  //收款单
    private Incomedisc incomedisc;  //折扣单
    private FirstIncome firstincome; //期初应收
    private FirstPay firstpay;      //期初应付
    /**
     * Document number read from the header object for the 1xxx tags. printTask and
     * getWareSalePayTask send it to load rows and payments.
     */
    private String noteno;
    /**
     * tableName names the detail table that loadprintnoteno reads for this tag. houseId is set
     * only for some tags, and getWareSalePayTask omits it when empty.
     */
    private String houseId, tableName;
    /**
     * Row count from the last loadprintnoteno reply. Printing starts when printList.size() equals
     * it, and the print click compares against it to decide whether the rows already held can be
     * reused.
     */
    private int total;
    /**
     * Document kind from the TAG extra. It is 0 when the extra is absent, and 0 matches no case
     * anywhere. It selects which extras are read, the server table, the request actions and the
     * print method.
     */
    private int tag;
    /**
     * Sent with every printTask request. It stays 0 unless getParameterTask finds it at index 17
     * of a long enough XXX string.
     */
    private int sortfs; //汇总时，排序方式
    /**
     * Grouping mode. printTask reads rows differently for 0, 1 and 2. It is set from the first
     * character of XXX, from the per-tag preferences, or from the HZFS extra for tag 2010.
     */
    private int hzfs = 0;   //汇总方式
    /**
     * Kept as a one-character string. getParameterTask turns a "0" into "1", so it is never left
     * as "0" after a server load.
     */
    private String quote = "1"; //单价方案，默认为第一个单价
    /**
     * Bundle keys that mHandler reads from MESSAGE_TOAST and MESSAGE_DEVICE_NAME messages.
     */
    public static final String TOAST = "toast";
    public static final String DEVICE_NAME = "device_name";

    /**
     * mHandler switches on these what codes; a message with any other code is ignored.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    /**
     * Reset to false whenever the service delivers a MESSAGE_READ, and logged when printing.
     */
    private boolean isIllegal;  //是否非法

    /**
     * Rows supplied by the caller for tag 2010 and printed directly, without any server request.
     */
    private List<Jxchz> wareoutCheckList = new ArrayList<>();//出库查货

    /**
     * 蓝牙服务的连接监听
     */
    private ServiceConnection conn = new ServiceConnection() {
        // Clearing service makes the print button refuse, and makes onStart start the service
        // again the next time the activity starts.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder ibinder) {
            // The binder is cast to BluetoothService.MyBinder, so this connection works only with
            // that service's binder.
            service = ((BluetoothService.MyBinder) ibinder).getService();
            if (service != null) {
                // State 3 with CANPRINT set is treated as an existing printer connection, so only
                // a toast is shown. Otherwise the service connects to blueboothdevice, which
                // getPairedDevice or the list tap set before binding.
                if (service.getState() == 3 && service.CANPRINT) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "已连接打印机", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    service.connect(blueboothdevice);
                }
            }
        }
    };

    /**
     * Receives status messages from BluetoothService through the Messenger put into both service
     * Intents. It is created on the main thread with the no-argument constructor, so every case
     * runs there and can show toasts directly.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    Log.v("info", "MESSAGE_STATE_CHANGE");
                    // Only the connecting state shows a toast; other states are only logged.
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTING:
                            Toast.makeText(getApplicationContext(), "正在连接", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case MESSAGE_WRITE:
                    Log.v("info", "MESSAGE_WRITE");
                    break;
                case MESSAGE_READ:
                    Log.v("info", "MESSAGE_READ");
                    // Any read reply from the printer clears isIllegal and records the selected
                    // device as the one to restore on the next launch.
                    isIllegal = false;
                    // Whichever printer helper the device matches, its name and address are
                    // written to MYPRINT. getPairedDevice reads BluetoothAddress back on the next
                    // launch to bind and reconnect without a tap. commit writes synchronously on
                    // the main thread.
                    if (blueboothdevice != null) {
                        if (isSUNMI()) {
                            SharedPreferences sp = getSharedPreferences("MYPRINT", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor et = sp.edit();
                            et.putString("BluetoothName", blueboothdevice.getName());
                            et.putString("BluetoothAddress", blueboothdevice.getAddress());
                            et.commit();
                        } else if (isWoosim() || isZQ()) {
                            SharedPreferences sp = getSharedPreferences("MYPRINT", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor et = sp.edit();
                            et.putString("BluetoothName", blueboothdevice.getName());
                            et.putString("BluetoothAddress", blueboothdevice.getAddress());
                            et.commit();
                        } else {
                            String readMessage = (String) msg.obj;
                            SharedPreferences sp = getSharedPreferences("MYPRINT", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor et = sp.edit();
                            et.putString("BluetoothName", blueboothdevice.getName());
                            et.putString("BluetoothAddress", blueboothdevice.getAddress());
                            et.commit();
                        }
                    }
                    break;
                case MESSAGE_DEVICE_NAME:
                    Log.v("info", "MESSAGE_DEVICE_NAME");
                    // The service puts the connected device's name under DEVICE_NAME in the
                    // message data; a missing entry shows the toast text followed by "null".
                    String dname = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getApplicationContext(), "已连接" + dname, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TOAST:
                    Log.v("info", "MESSAGE_TOAST");
                    // The service supplies the text under the TOAST key, for example after a
                    // failed connection.
                    Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Build.MODEL decides the route before any window feature or layout is set.
        String phonetype = Build.MODEL;
        Log.v("info", "设备名称=" + phonetype);
        // For the three listed model names, the launching Intent and all its extras are
        // re-targeted at LakalaPrintActivity and this activity finishes. None of the Bluetooth
        // setup below runs, and isLklDevice tells onDestroy to skip its teardown.
        if (phonetype.equals("APOS A8") || phonetype.equals("V8") || phonetype.equals("V8.4")) {
            isLklDevice = true;
            Intent it = getIntent();
            it.setClass(ScanBluetoothActivity.this, LakalaPrintActivity.class);
            startActivity(it);
            finish();
        } else {
            // requestWindowFeature must come before setContentView, or the platform throws once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.bluetoothdevice_list);
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                // 如果设备不存在或是模拟器
                Toast.makeText(getApplicationContext(), "此设备不支持蓝牙", Toast.LENGTH_LONG).show();
                // Finishing here skips initView, so receiver stays null and nothing is bound; the
                // null checks in onDestroy cover this path.
                finish();
            } else {
                // initView creates the adapters that getPairedDevice and the receiver fill, so it
                // must run first. getBundle then loads the document for the TAG extra; it touches
                // no views.
                initView();
                getBundle();
            }
        }


    }

    /**
     * 初始化控件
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
        // One listener class serves both lists. The constructor argument 1 or 2 tells it which
        // list was tapped, so a paired device is connected and an unbonded one is bonded.
        infoList.setOnItemClickListener(new MyItemClick(1));
        otherList.setOnItemClickListener(new MyItemClick(2));
        flushBtn.setOnClickListener(new MyClick());
        printBtn.setOnClickListener(new MyClick());
        deviceNameAdapter = new DeviceAdapter(this);
        otherDeviceAdapter = new DeviceAdapter(this);
        infoList.setAdapter(deviceNameAdapter);
        otherList.setAdapter(otherDeviceAdapter);
        // enable() returns before the radio is on, so the bonded set read right after may be
        // empty. When the adapter reaches STATE_ON, BlueToothReceiver clears and refills both
        // lists and starts a scan.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        // Must run after the adapters are assigned, because both getPairedDevice and the receiver
        // add devices to them.
        initBluetooth();
    }

    /**
     * 初始化蓝牙
     */
    private void initBluetooth() {
        // The receiver is registered before discovery starts, so no ACTION_FOUND broadcast from
        // this scan is missed.
        addAction();    //添加蓝牙广播
        getPairedDevice();  //获取配对过的设备
        if (!isSUNMI() || !isWoosim() || !isZQ()) {
            scanBluetooth();    //开始扫描蓝牙设备
        }
    }

    /**
     * 获取已经配对的设备
     */
    private void getPairedDevice() {
        Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();
        // With no bonded devices at all, both the list fill and the saved-address reconnect are
        // skipped.
        if (pairedDevice.size() > 0) {
            //存在配对的设备
            String bluetoothAddress = getSharedPreferences("MYPRINT", Activity.MODE_PRIVATE).getString("BluetoothAddress", "");
            for (BluetoothDevice device : pairedDevice) {
                // A bonded device is listed only if its name contains one of these six substrings.
                // The saved printer below is bound whether or not its name would match.
                if (device.getName().contains("AB-") || device.getName().contains("蓝窗") || device.getName().contains("LC")
                        || device.getName().contains("Lanchuang") || device.getName().contains("rinter") || device.getName().contains("nner")) {
                    deviceNameAdapter.addDevice(device);
                }
            }
            // checkBluetoothAddress accepts only the upper-case colon-separated form that
            // getAddress produces, so a value saved by mHandler passes.
            if (BluetoothAdapter.checkBluetoothAddress(bluetoothAddress)) {
                blueboothdevice = bluetoothAdapter.getRemoteDevice(bluetoothAddress);
                if (blueboothdevice != null) {
                    // Binding here lets onServiceConnected connect to the saved printer with no
                    // tap from the user.
                    connection2();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is started only while no binding has delivered an instance. The Messenger in
        // the Intent lets the started service post to mHandler, just as the bound path does.
        if (service == null) {
            connection();
        }

    }

    /**
     * 扫描蓝牙设备
     */
    private void scanBluetooth() {
        // A running scan is cancelled first, so every refresh begins a fresh discovery.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    /**
     * 添加广播接收过滤器
     */
    private void addAction() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("CONNECTFAILED");
        filter.addAction("CANPRINT");
        filter.addAction("FALSEPRINT");
        receiver = new BlueToothReceiver();
        // The receiver stays registered until onDestroy unregisters it, so broadcasts that arrive
        // while the activity is paused still update the lists.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only once a bound instance exists. onServiceConnected arrives asynchronously after
        // bindService, so the first resume usually finds service still null.
        if (service != null) {
            //服务处于空闲状态时重新启动
            if (service.getState() == 0) {
                service.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any scan while the activity is not in the foreground. The refresh button or a
        // STATE_ON broadcast starts scanning again.
        bluetoothAdapter.cancelDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On the forwarding path none of the receiver, discovery or binding was set up, so all
        // teardown is skipped.
        if (!isLklDevice) {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.cancelDiscovery();
            }
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            if (isBound) {
                unbindService(conn);
            }
        }
        // Drops queued service messages, so none of them is handled after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);

    }

    /**
     * 启动蓝牙服务
     */
    private void connection() {
        // startService keeps the service running independently of the binding made in connection2.
        // The Messenger extra is how the service reaches mHandler.
        Intent intent = new Intent(this, BluetoothService.class);
        intent.putExtra("Handler", new Messenger(mHandler));
        startService(intent);
    }

    /**
     * 绑定蓝牙服务
     */
    private void connection2() {
        Intent intent = new Intent(this, BluetoothService.class);
        intent.putExtra("Handler", new Messenger(mHandler));
        // BIND_AUTO_CREATE creates the service if needed. isBound records only that the bind
        // request succeeded; onServiceConnected arrives later on the main thread.
        if (bindService(intent, conn, BIND_AUTO_CREATE)) {
            isBound = true;
        }
    }

    /**
     * 获取Intent传递的数据
     */
    private void getBundle() {
        // The header extra for the chosen tag must be present. Each 1xxx case calls getNoteno on
        // it at once, so a missing extra ends in a NullPointerException.
        Intent intent = getIntent();
        // A missing TAG gives 0, which matches no case and leaves every document field null.
        tag = intent.getIntExtra("TAG", 0);
        switch (tag) {
            case 1101:
                provorderh = (Provorderh) intent.getSerializableExtra("PROVORDERH");
                tableName = "provorderm";
                houseId = intent.getStringExtra("HOUSEID");
                noteno = provorderh.getNoteno();
                break;
            case 1102:
                wareinh = (Wareinh) intent.getSerializableExtra("WAREINH");
                tableName = "wareinm";
                houseId = intent.getStringExtra("HOUSEID");
                noteno = wareinh.getNoteno();
                break;
            case 1103:
                // Tag 1103 reuses the wareinh field and the wareinm table, but reads the header
                // under a different extra key.
                wareinh = (Wareinh) intent.getSerializableExtra("REFUNDINH");
                tableName = "wareinm";
                houseId = intent.getStringExtra("HOUSEID");
                noteno = wareinh.getNoteno();
                break;
            case 1201:
                // Tags 1201, 1302 and 1303 all load into wareouth and read wareoutm rows; only
                // 1201 also takes SALENAME for the ticket.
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
                // Tag 1308 reuses the custorder field from 1301, but its rows come from
                // refundoutm.
                custorder = (Custorderh) intent.getSerializableExtra("CUSTORDER");
                houseId = intent.getStringExtra("HOUSEID");
                tableName = "refundoutm";
                noteno = custorder.getNoteno();
                break;
            case 1401:
                // The transfer and stock-check tags carry no HOUSEID, so houseId stays null for
                // them and getParameterTask does not send it.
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
            case 2000:
                // Payment and income tags 2000 to 2007 carry only a single header object. No
                // noteno or tableName is set, because they print without loading rows.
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
                hzfs = intent.getIntExtra("HZFS", 0);
                // quote arrives as an int and is stored as its decimal string, so 2 becomes "2"
                // and the default 1 gives "1".
                quote = intent.getIntExtra("quote", 1) + "";
                wareoutCheckList = (List<Jxchz>) intent.getSerializableExtra("LIST");
                break;
            case 2030:
                // Tag 2030 receives the whole statement already prepared by the caller: three
                // lists of string maps, each with its subtotal string, plus money and remark.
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
     * 控件的点击事件监听
     *
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // One listener class serves the back, refresh and print buttons, switching on the
            // clicked view's id.
            switch (v.getId()) {
                case R.id.img_common_back_other:
                    onBackPressed();
                    break;
                case R.id.btn_flush:
                    //刷新
                    if (deviceNameAdapter != null) {
                        deviceNameAdapter.clear();
                    }
                    if (otherDeviceAdapter != null) {
                        otherDeviceAdapter.clear();
                    }
                    getPairedDevice();
                    scanBluetooth();
                    break;
                case R.id.btn_print:
                    //判断有无建立连接
                    if (service == null) {
                        Toast.makeText(getApplicationContext(), "你没有连接到一个设备!", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (service.getState() != 3) {
                        Toast.makeText(getApplicationContext(), "你没有连接到一个设备!", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Log.v("info", "isIllegal=" + isIllegal);
                        // New helper instances are created on each press. The tasks started
                        // further down call through these fields, so these assignments must come
                        // before any task is launched.
                        printutil = new PrinterUtil();
                        sunmiPrinterUtils = new SunmiPrinterUtils();
                        woosimPrinterUtil = new WoosimPrinterUtil();
                        mZQPrinterUtil = new ZQPrinterUtil();
                        //判断有无存有数据
                        if (printList != null && printList.size() == total && printList.size() != 0 && total != 0) {
                            // Within each case the helper is picked in a fixed order: isSUNMI,
                            // then isWoosim, then isZQ, else PrinterUtil. Where their signatures
                            // list them, the ZQ and PrinterUtil variants also receive foot, header
                            // and xxx from the last getParameterTask.
                            switch (tag) {
                                case 1101:
                                    //采购订货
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
                                    //采购入库
                                    try {
                                        if (isSUNMI()) {
                                            // Uses the listPayWay and incomebalMap left by the
                                            // earlier getWareSalePayTask run for this document, so
                                            // the payment lines match the cached rows.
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
                                    //电脑销售单
                                    try {
                                        if (isSUNMI()) {
                                            sunmiPrinterUtils.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service);
                                        } else if (isWoosim()) {
                                            woosimPrinterUtil.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                                        } else if (isZQ()) {
                                            mZQPrinterUtil.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                                        } else {
                                            printutil.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                    break;
                                case 1301:
                                    //客户订货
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
                                    //批发出货
                                    try {
                                        if (isSUNMI()) {
                                            sunmiPrinterUtils.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service);
                                        } else if (isWoosim()) {
                                            woosimPrinterUtil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                                        } else if (isZQ()) {
                                            mZQPrinterUtil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                                        } else {
                                            printutil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1303:
                                    //零售退货
                                    try {
                                        if (isSUNMI()) {
                                            sunmiPrinterUtils.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service);
                                        } else if (isWoosim()) {
                                            woosimPrinterUtil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                                        } else if (isZQ()) {
                                            mZQPrinterUtil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                                        } else {
                                            printutil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1308:
                                    //客户退货申请单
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
                                // The transfer and stock cases catch Exception rather than only
                                // UnsupportedEncodingException, so any failure inside the helper
                                // is logged instead of escaping the click handler.
                                case 1401:
                                    //调拨订货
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
                                    //调拨出库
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
                                    //调拨入库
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
                                    //库存盘点表
                                    try {
                                        if (isSUNMI()) {
                                            sunmiPrinterUtils.printTempcheckh(tempcheckh, printList,
                                                    hzfs, quote, service);
                                        } else if (isWoosim()) {
                                            woosimPrinterUtil.printTempcheckh(tempcheckh, printList,
                                                    hzfs, quote, service);
                                        } else if (isZQ()) {
                                            mZQPrinterUtil.printTempcheckh(tempcheckh, printList,
                                                    hzfs, quote, service);
                                        } else {
                                            printutil.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;
                                case 1508:
                                    //期初盘点单
                                    try {
                                        if (isSUNMI()) {
                                            sunmiPrinterUtils.printFirsthouseh(firsthouseh, printList,
                                                    hzfs, quote, service);
                                        } else if (isWoosim()) {
                                            woosimPrinterUtil.printFirsthouseh(firsthouseh, printList,
                                                    hzfs, quote, service);
                                        } else if (isZQ()) {
                                            mZQPrinterUtil.printFirsthouseh(firsthouseh, printList,
                                                    hzfs, quote, service);
                                        } else {
                                            printutil.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;
                                // The 2000 to 2030 cases pass only the header object or the
                                // statement fields; no printList rows reach these print methods.
                                case 2000:
                                    //一般付款单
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
                                    //费用单/代垫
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
                                    //折扣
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
                                    //应收款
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
                                    //费用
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
                                    //折扣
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
                                    //期初应付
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
                                    //期初应收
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
                                    //进销存对账单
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
                            // Tag 2010 always prints the caller's list without touching the server
                            // or printList. Its helper order is isWoosim, then isZQ, then
                            // PrinterUtil, with no isSUNMI branch.
                            if (tag == 2010) {//出库查货，自己传list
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
                            //没有读取过数据


                            SharedPreferences sp = getSharedPreferences(tag + "", MODE_PRIVATE);
                            // The grouping mode and price plan saved by the last getParameterTask
                            // for this tag act as defaults. The preferences file is named after
                            // the tag, for example "1302", so each document kind keeps its own
                            // values. For the row-based tags, both values are overwritten from the
                            // server before any rows load.
                            hzfs = sp.getInt("HZFS", 0);
                            quote = sp.getString("QUOTE", "1");
                            // Every row-based tag starts the chain getParameterTask, then
                            // printTask, then getWareSalePayTask for 1102, 1201, 1302 and 1303.
                            // Printing happens at the end of that chain, not here.
                            switch (tag) {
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
                                case 1501:
                                    new getParameterTask().execute();
                                    break;
                                case 1502:
                                    // Tag 1502 has a header loaded in getBundle but is never
                                    // printed; only a toast is shown.
                                    Toast.makeText(getApplicationContext(), "库存盘点暂不支持打印", Toast.LENGTH_SHORT).show();
                                    break;
                                case 1508:
                                    new getParameterTask().execute();
                                    break;
                                case 2000:
                                    // Tags 2000 to 2030 print straight from the objects read in
                                    // getBundle, since they need no rows or server parameters.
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
                        }
                    }
                    break;
            }
        }

    }

    /**
     * 设备列表的点击监听
     */
    private class MyItemClick implements AdapterView.OnItemClickListener {
        /**
         * Which list this listener serves: 1 for paired and 2 for other devices. Inside this class
         * it shadows the activity's document tag.
         */
        private int tag;

        /**
         * @param tag 1为已配对设备列表，2为其他设备列表
         */
        public MyItemClick(int tag) {
            this.tag = tag;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Discovery is stopped before connecting or bonding, so the scan does not run
            // alongside that attempt.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            switch (tag) {
                case 1:
                    blueboothdevice = (BluetoothDevice) infoList.getItemAtPosition(position);
                    // With a bound service, the chosen device is connected at once. Otherwise
                    // binding starts, and onServiceConnected connects to blueboothdevice, which is
                    // already set on the line above.
                    if (service != null) {
                        service.connect(blueboothdevice);
                    } else {
                        connection2();
                    }
                    break;

                case 2:
                    Log.v("info", "tag = 2");
                    BluetoothDevice otherDevice = (BluetoothDevice) otherList.getItemAtPosition(position);
                    // createBond only starts pairing. When it completes, ACTION_BOND_STATE_CHANGED
                    // moves the device into the paired list and selects it, but no connection
                    // opens until the user taps it there.
                    otherDevice.createBond();
                    break;
            }
        }
    }

    /**
     * 自定义的蓝牙广播接收
     *
     */
    class BlueToothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so it updates the adapters directly. Actions
            // other than the three tested below reach no branch and do nothing.
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // 找到一个远程的设备
                // 通过Intent携带过来的参数，BluetoothDevice.EXTRA_DEVICE为蓝牙设备的Key
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices belong to the paired list and are skipped here. A device with a
                // null name is also left out, because the name filter needs text.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // 未配对且名称符合的设备添加到其他设备列表
                    if (device.getName() != null && (device.getName().contains("AB-") || device.getName().contains("蓝窗") || device.getName().contains("LC")
                            || device.getName().contains("Lanchuang") || device.getName().contains("rinter") || device.getName().contains("nner"))) {
                        otherDeviceAdapter.addDevice(device);
                    }

                }

            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // 配对状态发生变化
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only the change into the bonded state is handled. The device becomes the current
                // printer and moves from the other list to the paired list, whatever its name.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // 由未配对到配对
                    blueboothdevice = device;
                    deviceNameAdapter.addDevice(device);
                    otherDeviceAdapter.deleteDevice(device);
                    Toast.makeText(getApplicationContext(), "配对完成", Toast.LENGTH_SHORT).show();
                }

            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // When the adapter reaches STATE_ON, for example after the enable() call in
                // initView, both lists are cleared and rebuilt and a new scan starts. ERROR is the
                // default when the extra is missing, and it matches no state.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                    deviceNameAdapter.clear();
                    otherDeviceAdapter.clear();
                    getPairedDevice();
                    scanBluetooth();
                }
            }

        }

    }

    /**
     * Shared results of the server tasks. printList gathers detail rows across every printTask
     * page, while listPayWay and incomebalMap hold payment data from getWareSalePayTask. They
     * persist between print presses and are cleared only when getWareSalePayTask fails.
     */
    ArrayList<PayWay> listPayWay = new ArrayList<>();
    ArrayList<Wareoutm> printList = new ArrayList<>();
    Map<String, String> incomebalMap = new HashMap<>();

    /**
     * Loads the payment lines for the current document, plus the balance figures for three tags,
     * after printTask has collected all rows, then prints the document. printTask starts it only
     * for tags 1102, 1201, 1302 and 1303.
     */
    @SuppressLint("InlinedApi")
    public class getWareSalePayTask extends AsyncTask<String, List<String>, ArrayList<PayWay>> {

        @Override
        protected ArrayList<PayWay> doInBackground(String... params) {
            // showProgressBar posts to the main thread, so calling it from this worker thread
            // shows again the dialog that printTask just dismissed.
            showProgressBar();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", noteno);
                // houseid is sent only when non-empty.
                if(!TextUtils.isEmpty(houseId)){
                    jsonObject.put("houseid", houseId);
                }

                // Each of the four tags maps to its own server action; 1102 alone also sends the
                // xxx parameter string.
                String action = null;
                if (tag == 1102) {
                    action = "getwareinpaye";
                    jsonObject.put("xxx", xxx);
                } else if (tag == 1201) {
                    action = "getwaresalepay";
                } else if (tag == 1302) {
                    action = "getwareoutpaye";
                } else if (tag == 1303){
                    action = "getrefundoutpaye";
                }

                // HttpUtils.doPost blocks on this worker thread, and its reply is parsed as a
                // single JSON object.
                String response = HttpUtils.doPost(action, jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // A syserror reply shows its text in a dialog and falls through to return null,
                // which makes onPostExecute clear the cached rows.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ScanBluetoothActivity.this, "", "", syserror);
                        }
                    });

                } else {
                    // The reply shape depends on the tag. 1102, 1302 and 1303 give a result flag,
                    // balance fields and a PAYLIST with pay numbers; 1201 gives total and rows
                    // without PAYNO.
                    switch (tag){
                        case 1102:
                        case 1302:
                        case 1303:
                            int result = json.getInt("result");
                            if (result > 0) {
                                // Money fields pass through ArithUtils.format with first argument
                                // 0, as printTask does for CURR; TOTALAMT is stored exactly as
                                // received.
                                incomebalMap.put("TOTALCURR", ArithUtils.format(0, json.getString("TOTALCURR")));
                                incomebalMap.put("TOTALAMT", json.getString("TOTALAMT"));
                                incomebalMap.put("BALCURR", ArithUtils.format(0, json.getString("BALCURR")));
                                incomebalMap.put("BALCURR0", ArithUtils.format(0, json.getString("BALCURR0")));
                                incomebalMap.put("QKCURR", ArithUtils.format(0, json.getString("QKCURR")));
                                incomebalMap.put("FREECURR", ArithUtils.format(0, json.getString("FREECURR")));
                                incomebalMap.put("CHECKCURR", ArithUtils.format(0, json.getString("CHECKCURR")));
                                JSONArray jsonArray2 = json.getJSONArray("PAYLIST");
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    JSONObject obj = jsonArray2.getJSONObject(i);
                                    String payno = obj.getString("PAYNO");
                                    String payname = obj.getString("PAYNAME");
                                    String curr = ArithUtils.format(0, obj.getString("CURR"));
                                    PayWay payway = new PayWay();
                                    payway.setPayname(payname);
                                    payway.setCurr(curr);
                                    payway.setPayno(payno);
                                    // Each entry is appended to the shared listPayWay that the
                                    // print helpers receive.
                                    listPayWay.add(payway);
                                }
                            }
                            break;
                        case 1201:
                            int total = json.getInt("total");
                            if (total > 0) {
                                JSONArray jsonArray = json.getJSONArray("rows");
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
                    // The returned value is the shared field itself. A zero result or total still
                    // returns it, so printing goes ahead with no payment lines.
                    return listPayWay;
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
        protected void onPostExecute(ArrayList<PayWay> result) {
            super.onPostExecute(result);
            // The loading dialog is dismissed before printing, whatever the outcome.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            // On failure both caches are emptied, so the next print press fails the size check and
            // reloads everything, starting from getParameterTask.
            if (result == null) {
                printList.clear();
                listPayWay.clear();
            } else {


                try {
                    // Same helper order as the print click; these four cases are reached only
                    // through printTask.
                    switch (tag) {
                        case 1102:
                            //采购入库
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
                            //电脑销售单
                            if (isSUNMI()) {

                                sunmiPrinterUtils.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service);
                            } else if (isWoosim()) {
                                woosimPrinterUtil.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                            } else if (isZQ()) {
                                mZQPrinterUtil.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                            } else {
                                printutil.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                            }

                            break;
                        case 1302:
                            //零售出货
                            if (isSUNMI()) {

                                sunmiPrinterUtils.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service);
                            } else if (isWoosim()) {
                                woosimPrinterUtil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                            } else if (isZQ()) {
                                mZQPrinterUtil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                            } else {
                                printutil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                            }

                            break;
                        case 1303:
                            //零售退货
                            if (isSUNMI()) {

                                sunmiPrinterUtils.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service);
                            } else if (isWoosim()) {
                                woosimPrinterUtil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                            } else if (isZQ()) {
                                mZQPrinterUtil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                            } else {
                                printutil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, ScanBluetoothActivity.this);
                            }

                            break;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads one page of detail rows per run from loadprintnoteno and appends them to printList.
     * From onPostExecute it either starts another run for the next page or, once all total rows
     * are held, prints the document.
     */
    class printTask extends AsyncTask<String, Void, ArrayList<Wareoutm>> {

        @Override
        protected ArrayList<Wareoutm> doInBackground(String... params) {
            // Called once per page; the dialog itself is created only on the first call.
            showProgressBar();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", noteno);
                // page and Constants.ROWS select the slice to load. hzfs is sent and also decides
                // which fields each row is read with below.
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("tablename", tableName);
                jsonObject.put("noteno", noteno);
                jsonObject.put("hzfs", hzfs);
                jsonObject.put("sortfs", sortfs);
                String response = HttpUtils.doPost("loadprintnoteno", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ShowDialog.showPromptDialog(ScanBluetoothActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    // total is the document's full row count, not this page's. It is stored in the
                    // field that onPostExecute and the print click compare with printList.size().
                    total = json.getInt("total");
                    JSONArray jsonArray = json.getJSONArray("rows");
                    // A zero total skips parsing and returns null, which dismisses the dialog
                    // without printing.
                    if (total > 0) {
                        page++;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String warename, wareno, colorname, sizename, amount, price, discount = null, price0 = null, curr;
                            Wareoutm warm;
                            // hzfs 0 reads ware, color and size for each row, 1 drops size, and 2
                            // drops both color and size. Any other value adds no rows.
                            switch (hzfs) {
                                case 0:
                                    warename = obj.getString("WARENAME");
                                    wareno = obj.getString("WARENO");
                                    colorname = obj.getString("COLORNAME");
                                    sizename = obj.getString("SIZENAME");
                                    amount = obj.getString("AMOUNT");
                                    price = obj.getString("PRICE");
                                    // The transfer, stock-check, 1308 and 1508 tags are read
                                    // without DISCOUNT or PRICE0, so price0 is PRICE formatted and
                                    // discount stays null.
                                    if (tag == 1401 || tag == 1402 || tag == 1403 || tag == 1501 || tag == 1308 || tag == 1508) {
                                        price0 = ArithUtils.format(0, obj.getString("PRICE"));
                                    } else {
                                        discount = ArithUtils.format(1, obj.getString("DISCOUNT"));
                                        price0 = ArithUtils.format(0, obj.getString("PRICE0"));
                                    }
                                    curr = ArithUtils.format(0, obj.getString("CURR"));
                                    warm = new Wareoutm();
                                    warm.setWarename(warename);
                                    warm.setWareno(wareno);
                                    warm.setColor(colorname);
                                    warm.setSize(sizename);
                                    warm.setPrice0(price0);
                                    warm.setPrice(price);
                                    warm.setAmount(amount);
                                    // A discount is set only for tags that read one, so it stays
                                    // unset on the Wareoutm for the six listed tags.
                                    if (tag != 1401 && tag != 1402 && tag != 1403 && tag != 1501 && tag != 1308 && tag != 1508) {
                                        warm.setDiscount(discount);
                                    }
                                    warm.setCurr(curr);
                                    printList.add(warm);
                                    break;
                                case 1:
                                    warename = obj.getString("WARENAME");
                                    wareno = obj.getString("WARENO");
                                    colorname = obj.getString("COLORNAME");
                                    amount = obj.getString("AMOUNT");
                                    price = obj.getString("PRICE");
                                    curr = ArithUtils.format(0, obj.getString("CURR"));
                                    warm = new Wareoutm();
                                    warm.setWarename(warename);
                                    warm.setWareno(wareno);
                                    // price0 starts as the raw PRICE and is replaced by the
                                    // formatted PRICE0 below for tags that have one.
                                    warm.setPrice0(price);
                                    warm.setColor(colorname);
                                    warm.setPrice(price);
                                    warm.setAmount(amount);
                                    if (tag != 1401 && tag != 1402 && tag != 1403 && tag != 1501 && tag != 1308 && tag != 1508) {
                                        discount = ArithUtils.format(1, obj.getString("DISCOUNT"));
                                        warm.setDiscount(discount);
                                        price0 = ArithUtils.format(0, obj.getString("PRICE0"));
                                        warm.setPrice0(price0);
                                    }
                                    warm.setCurr(curr);
                                    printList.add(warm);

                                    break;
                                case 2:

                                    warename = obj.getString("WARENAME");
                                    wareno = obj.getString("WARENO");
                                    amount = obj.getString("AMOUNT");
                                    price = obj.getString("PRICE");
                                    curr = ArithUtils.format(0, obj.getString("CURR"));
                                    warm = new Wareoutm();
                                    warm.setWarename(warename);
                                    warm.setWareno(wareno);
                                    warm.setPrice0(price);
                                    warm.setPrice(price);
                                    warm.setAmount(amount);
                                    if (tag != 1401 && tag != 1402 && tag != 1403 && tag != 1501 && tag != 1308 && tag != 1508) {
                                        discount = ArithUtils.format(1, obj.getString("DISCOUNT"));
                                        warm.setDiscount(discount);
                                        price0 = ArithUtils.format(0, obj.getString("PRICE0"));
                                        warm.setPrice0(price0);
                                    }
                                    warm.setCurr(curr);
                                    printList.add(warm);

                                    break;
                            }

                        }


                        // Returns the whole shared list, not just this page, so onPostExecute can
                        // compare its size with total.
                        return printList;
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
        protected void onPostExecute(ArrayList<Wareoutm> result) {
            super.onPostExecute(result);
            if (result != null) {
                // Until the sizes match, another printTask is started for the next page. Example:
                // with total 45 and pages of 20 rows, the first run leaves 20 and the second 40;
                // the third leaves 45, which equals total. Only then is the dialog dismissed, page
                // reset and the document printed.
                if (printList.size() == total) {
                    LoadingDialog.setLoadingDialogDismiss(dialog);
                    // Resetting page lets a later reload, after the caches are cleared, start
                    // again from the first page.
                    page = 1;
                    switch (tag) {
                        case 1101:
                            //采购订货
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
                        // For 1102, 1201, 1302 and 1303, printing waits for getWareSalePayTask,
                        // which adds the payment data to the complete rows.
                        case 1102:
                            //采购入库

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
                            //电脑销售单

                            new getWareSalePayTask().execute();

                            break;
                        case 1301:
                            //客户订货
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
                            //批发出货

                            new getWareSalePayTask().execute();

                            break;
                        case 1303:
                            //零售退货

                            new getWareSalePayTask().execute();

                            break;
                        case 1308:
                            //客户退货申请单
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
                            //调拨出库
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
                            //调拨入库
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
                            //库存盘点表
                            try {
                                if (isSUNMI()) {
                                    sunmiPrinterUtils.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
                                } else if (isWoosim()) {
                                    woosimPrinterUtil.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
                                } else if (isZQ()) {
                                    mZQPrinterUtil.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
                                } else {
                                    printutil.printTempcheckh(tempcheckh, printList,
                                            hzfs, quote, service);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        case 1508:
                            //期初盘点单
                            try {
                                if (isSUNMI()) {
                                    sunmiPrinterUtils.printFirsthouseh(firsthouseh, printList,
                                            hzfs, quote, service);
                                } else if (isWoosim()) {
                                    woosimPrinterUtil.printFirsthouseh(firsthouseh, printList,
                                            hzfs, quote, service);
                                } else if (isZQ()) {
                                    mZQPrinterUtil.printFirsthouseh(firsthouseh, printList,
                                            hzfs, quote, service);
                                } else {
                                    printutil.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;

                    }
                } else {
                    //取剩余的数据
                    new printTask().execute();
                }
            } else {
                // A null result, from a zero total, a syserror or an exception, ends the chain and
                // only dismisses the dialog.
                LoadingDialog.setLoadingDialogDismiss(dialog);
            }
        }

    }

    /**
     * Single loading dialog shared by all three tasks; it is created on first use and reused after
     * that.
     */
    private Dialog dialog;

    /**
     * Called from doInBackground, so the dialog work is posted to the main thread. The dialog is
     * created once and shown only when hidden, so repeated calls across chained tasks keep a
     * single dialog on screen.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(ScanBluetoothActivity.this);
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
     * Result of getParameterTask's doInBackground, read in onPostExecute through this field; the
     * passed result is only tested for null.
     */
    Map<String, String> map;

    /**
     * First step of a fresh print. It fetches the printing parameters for the document kind from
     * getprintcs, stores them in fields and in the tag's preferences, then starts printTask.
     */
    private class getParameterTask extends AsyncTask<String, List<String>, Map<String, String>> {

        @Override
        protected Map<String, String> doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // progid is the document tag. The seven tags that print a header and footer also
                // send houseid.
                jsonObject.put("progid", tag);
                if (tag == 1102 || tag == 1101 || tag == 1201 || tag == 1302 || tag == 1303 || tag == 1103 || tag == 1301) {
                    jsonObject.put("houseid", houseId);
                }

                String response = HttpUtils.doPost("getprintcs", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ScanBluetoothActivity.this, "", "", syserror);
                        }
                    });

                } else {
                    int result = json.getInt("result");
                    if (result > 0) {
                        // This local xxx shadows the field; the field is set only in
                        // onPostExecute.
                        String xxx = json.getString("XXX");
                        // An empty XXX, or one of two characters or fewer, is replaced by a
                        // 17-character default of zeros, so the fixed positions read in
                        // onPostExecute exist. Traced through onPostExecute, the default gives
                        // hzfs 0, quote "1" and print class 0.
                        if (TextUtils.isEmpty(xxx)) {
                            xxx = "00000000000000000";
                        }
                        if (xxx.length() <= 2) {
                            xxx = "00000000000000000";
                        }
                        map = new HashMap<>();
                        // Only these seven tags get a header and footer. optString yields an empty
                        // string when either is missing, so the later replace calls never see
                        // null.
                        if ((tag + "").equals("1102") || (tag + "").equals("1101") || (tag + "").equals("1201") || (tag + "").equals("1302") || (tag + "").equals("1303") || (tag + "").equals("1103") || (tag + "").equals("1301")) {
                            String footer = json.optString("PRTFOOTER");
                            String header = json.optString("PRTHEADER");
                            map.put("HEADER", header);
                            map.put("FOOTER", footer);
                        }
                        map.put("XXX", xxx);
                        return map;
                    } else {
                        // A non-positive result shows the server's msg and returns null.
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
            if (result != null) {


                // XXX is read by position: index 0 is hzfs, 1 the price plan, 2 the print class
                // and 17 the sort order. Example: "130" followed by fourteen characters and then
                // "1" gives hzfs 1, quote "3", print class 0 and sortfs 1. Indexes 0, 2 and 17
                // must hold decimal digits, or parseInt throws.
                xxx = map.get("XXX");
                String hz = map.get("XXX").substring(0, 1);
                hzfs = Integer.parseInt(hz);
                quote = map.get("XXX").substring(1, 2);
                // A price plan of "0" is treated as the first plan.
                if ("0".equals(quote)) {
                    quote = "1";
                }
                int result1 = 0;
                if (map.get("XXX").length() < 3) {
                    result1 = 0;
                } else {

                    result1 = Integer.parseInt(map.get("XXX").substring(2, 3));
                    // Print class 2 is stored as 0. sortfs is read only when the class ends up 0
                    // and the string is longer than 17 characters; otherwise it keeps its previous
                    // value.
                    if (result1 == 2) {
                        result1 = 0;
                    }
                    //汇总时，需要用到排序方式
                    if (result1 == 0 && xxx.length() > 17) {
                        sortfs = Integer.parseInt(String.valueOf(xxx.charAt(17)));
                    }
                }


                // Saved per tag, so the next print press starts from these values before the
                // server replies.
                SharedPreferences sp = getSharedPreferences(tag + "", MODE_PRIVATE);
                SharedPreferences.Editor et = sp.edit();
                et.putInt("HZFS", hzfs);
                et.putInt("PrintClass", result1);
                et.putString("QUOTE", quote);
                if ((tag + "").equals("1102") || (tag + "").equals("1101") || (tag + "").equals("1201") || (tag + "").equals("1302") || (tag + "").equals("1303") || (tag + "").equals("1103") || (tag + "").equals("1301")) {
                    foot = map.get("FOOTER");
                    header = map.get("HEADER");
                    // "&nbsp;" becomes a plain space. Only "<br/> " with a trailing space becomes
                    // a newline; a bare "<br/>" is printed unchanged.
                    if (foot.contains("&nbsp;")) {
                        foot = foot.replace("&nbsp;", " ");
                    }
                    if (foot.contains("<br/> ")) {
                        foot = foot.replace("<br/> ", "\n");
                    }
                    // FOOTER is saved after the replacements above, HEADER exactly as received.
                    et.putString("FOOTER", foot);
                    et.putString("HEADER", header);
                }
                et.commit();
                // printTask starts only after hzfs and sortfs are set, since both go into its
                // first request.
                new printTask().execute();
            } else {
                // Any failure stops the chain here and hides the dialog.
                LoadingDialog.setLoadingDialogDismiss(dialog);
            }
        }
    }

    /**
     * Converts space-separated hex tokens to bytes, high digit first. Example: "0A ff" is
     * lowercased to "0a ff" and gives 0x0A and 0xFF. Each token needs at least two characters, and
     * anything after the second is ignored.
     */
    public static byte[] hexStringToBytes(String hexString) {
        hexString = hexString.toLowerCase();
        String[] hexStrings = hexString.split(" ");
        byte[] bytes = new byte[hexStrings.length];
        for (int i = 0; i < hexStrings.length; i++) {
            char[] hexChars = hexStrings[i].toCharArray();
            bytes[i] = (byte) (charToByte(hexChars[0]) << 4 | charToByte(hexChars[1]));
        }
        return bytes;
    }

    private static byte charToByte(char c) {
        // Returns the digit's index in the lowercase hex alphabet, so the caller must lowercase
        // first; any other character gives -1.
        return (byte) "0123456789abcdef".indexOf(c);
    }

    private boolean isSUNMI() {
        // Reads the ro.product.brand system property and compares it case-insensitively, so the
        // result depends on the device running the app, not on the connected printer.
        String brand = SystemProperties.get("ro.product.brand");
        return brand.equalsIgnoreCase("SUNMI");
    }

    private boolean isWoosim() {

        // False when no device is selected. Otherwise the name must equal the compared string
        // exactly, including case.
        if (blueboothdevice != null) {
            if (blueboothdevice.getName().equals("WOOSIM")) {
                Log.v("info", blueboothdevice.getName() + "---" + blueboothdevice.getAddress());
                return true;
            }
        }
        return false;
    }

    private boolean isZQ() {
        if (blueboothdevice != null) {
            // Matches by substring, so any name containing "AB-" counts. That substring is also
            // one of the six that getPairedDevice and the receiver accept.
            if (blueboothdevice.getName().contains("AB-")) {
                Log.v("info", blueboothdevice.getName() + "---" + blueboothdevice.getAddress());
                return true;
            }
        }
        return false;
    }
}
