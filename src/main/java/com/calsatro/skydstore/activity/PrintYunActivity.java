/*
 * Screen that runs a cloud-print relay on top of a Bluetooth printer service: it starts and binds
 * BluetoothService, lets the user pick a printer and a print port, then switches the service on
 * with login() and off with clear(). Status lines are appended to a RecyclerView log. Two channels
 * feed it: EventBus delivers YunPrintEvent messages, whose JSON payload is parsed into a
 * YunPrtBean and logged, and the service posts Messages through a Messenger that wraps mHandler.
 * `service` stays null until onServiceConnected runs, so every action checks it first. The printer
 * address saved in "MYPRINT" preferences on MESSAGE_READ is what checkIsConnt reads back later.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.YunDeviceAdapter;
import com.calsatro.skydstore.adapter.YunPrtStateRlvAdapter;
import com.calsatro.skydstore.bean.YunPrtBean;
import com.calsatro.skydstore.dialog.BlueToothListDialog;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.event.YunPrintEvent;
import com.calsatro.skydstore.utils.IpUtil;
import com.calsatro.skydstore.utils.PrtUtil;
import com.calsatro.skydstore.utils.SpUtil;
import com.calsatro.skydstore.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives clicks through the onClick override below, because setListener passes `this` as the
 * listener for its views.
 */
public class PrintYunActivity extends BaseActivity {

    private boolean isIllegal;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice blueboothdevice;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; null means no usable
     * binding.
     */
    BluetoothService service;
    /**
     * Becomes true when bindService succeeds and is never reset, so onDestroy unbinds only if some
     * bind went through.
     */
    private boolean isBound;
    /**
     * onActivityResult matches this against the result code, not the request code 0 passed to
     * startActivityForResult.
     */
    private static final int RESULT_PRINT_SET_HELP = 11;
    private BlueToothListDialog dialog;
    private ImageButton img_common_options_option;
    private Button btn_close;
    private Button btn_start_yun;
    private Button btn_sel_print;
    private TextView tv_ip;
    private TextView tv_print_port;
    private RecyclerView lv_print_state;
    /**
     * Built at field initialisation so it exists before initView attaches it and before any event
     * handler appends to it.
     */
    YunPrtStateRlvAdapter prtStateAdapter=new YunPrtStateRlvAdapter();
    private String prtName;
    /**
     * Starting cloud print is refused while this is empty; it is filled from the port picker or
     * from the service on reconnect.
     */
    private String prtid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printyun);
        // Paired with the unregister in onDestroy so the activity stops getting events once it is
        // gone.
        EventBus.getDefault().register(this);
        // Starts the service and then binds it; a started service keeps running after the unbind
        // in onDestroy.
        startService();
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (isBound) {
            // Guarded by isBound because unbinding a connection that was never bound throws
            // IllegalArgumentException.
            unbindService(conn);
        }
    }

    /**
     * With the default thread mode this runs on the posting thread, hence the runOnUiThread before
     * touching the adapter.
     */
    @Subscribe
    public void event(YunPrintEvent event){
        String msg=event.getMsg();
        // Everything after "*fyprt=" is parsed as JSON.
        if(msg.contains("*fyprt=")){
            // indexOf finds the first marker and the marker is 7 characters long; for
            // "ab*fyprt={}" that gives 2 + 7 = 9, so data is "{}".
            String data=msg.substring(msg.indexOf("*fyprt=")+"*fyprt=".length());
            Gson gson=new Gson();
            // Declared final so the Runnable below can capture it.
            final YunPrtBean yunPrtBean = gson.fromJson(data, YunPrtBean.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Appends a log line that ends with the parsed note id.
                    prtStateAdapter.addData("收到单据:"+yunPrtBean.getNoteid());
                }
            });
        }
    }

    private void startService() {
        connection();
        connection2();
    }

    /**
     * Rebinds only when the address saved by MESSAGE_READ passes checkBluetoothAddress; a missing
     * or malformed address skips both the device lookup and the rebind.
     */
    private void checkIsConnt() {
        SharedPreferences sp = getSharedPreferences("MYPRINT", Context.MODE_PRIVATE);
        String str = sp.getString("BluetoothAddress", "");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (BluetoothAdapter.checkBluetoothAddress(str)) {
            this.blueboothdevice = bluetoothAdapter.getRemoteDevice(str);
            if (blueboothdevice != null)
                connection2();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_common_title_option)).setText("云打印服务");
        img_common_options_option = ((ImageButton) findViewById(R.id.img_common_options_option));
        img_common_options_option.setVisibility(View.GONE);
        findViewById(R.id.img_common_back_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_start_yun = (Button) findViewById(R.id.btn_start_yun);
        btn_sel_print = (Button) findViewById(R.id.btn_sel_print);
        btn_close = (Button) findViewById(R.id.btn_close);
        // Start and close are kept in opposite enabled states; close starts disabled because
        // nothing is running yet.
        btn_close.setEnabled(false);
        tv_ip = (TextView) findViewById(R.id.tv_ip);
        tv_print_port = (TextView) findViewById(R.id.tv_print_port);
        lv_print_state = (RecyclerView) findViewById(R.id.lv_print_state);
        lv_print_state.setLayoutManager(new LinearLayoutManager(this));
        lv_print_state.setAdapter(prtStateAdapter);
        dialog = new BlueToothListDialog();
        dialog.setDeviceItemLis(new YunDeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onConnect(BleDevice bleDevice) {
                blueboothdevice = bleDevice.getDevice();
                if (service != null) {
                    service.connect(blueboothdevice);
                } else {
                    connection2();
                }
            }
            @Override
            public void onDisConnect(BleDevice bleDevice) {
            }
        });
    }

    private void setListener() {
        btn_start_yun.setOnClickListener(this);
        btn_sel_print.setOnClickListener(this);
        tv_print_port.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        // tv_ip has no case in onClick, so its clicks fall through to default and do nothing.
        tv_ip.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_print_port://端口选择
                // The getLifeMsg() flag is the one onServiceConnected uses to restore the running
                // layout; while it is true, port changes are refused.
                if (service != null && service.getLifeMsg()) {
                    ToastUtils.show("请先关闭云打印，再切换端口");
                } else {
                    Intent it = new Intent(PrintYunActivity.this,
                            PrintSetHelpActivity.class);
                    startActivityForResult(it, 0);
                }
                break;

            case R.id.btn_start_yun://开启服务
                // Cloud print starts only when the service is bound, reports state 3, and a port
                // has been chosen, checked in that order.
                if (service != null && service.getState() == 3) {
                    if(!TextUtils.isEmpty(prtid)){
                        btn_close.setEnabled(true);
                        btn_start_yun.setEnabled(false);
                        // The shown address is the local IP followed by the fixed port 9999.
                        tv_ip.setText(IpUtil.getIpAddressString() + ":9999");
                        if (service != null) {
                            prtStateAdapter.addData("云打印已开启");
                            // Called after the UI and log are updated, so the log shows "opened"
                            // even before login finishes.
                            service.login();
                        } else {
                            tv_ip.setText("");
                            btn_close.setEnabled(false);
                            btn_start_yun.setEnabled(true);
                            ToastUtils.show("遇到问题，请重启软件再进行尝试");
                        }
                    }else{
                        ToastUtils.show("请先选择打印端口");
                    }
                } else {
                    ToastUtils.show("请先连接蓝牙打印机");
                }
                break;
            case R.id.btn_close://关闭
                // Close always re-enables start and logs the shutdown, even when no service is
                // bound.
                btn_close.setEnabled(false);
                btn_start_yun.setEnabled(true);
                if (service != null) {
                    service.clear();
                }
                prtStateAdapter.addData("云打印已关闭");
                break;
            case R.id.btn_sel_print://选择打印机
                if (service != null && service.getLifeMsg()) {
                    ToastUtils.show("请先关闭云打印，再切换蓝牙");
                    return;
                }
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    ToastUtils.show("设备不支持蓝牙");
                } else {
                    // Rebinds to the last saved printer, if any, before the device list dialog
                    // opens.
                    checkIsConnt();
                    dialog.show(getFragmentManager(),"");
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a different result code, so prtid and prtName stay unchanged.
        switch (resultCode) {
            case RESULT_PRINT_SET_HELP://端口选择回调
                // Assumes the picker returned data holding a WareHouse under "warehouse"; a
                // missing extra would throw on the next line.
                WareHouse wareHouse = (WareHouse) data.getSerializableExtra("warehouse");
                prtid = wareHouse.getHouseid();
                prtName = wareHouse.getHousename();
                tv_print_port.setText(prtName);
                if (service != null) {
                    // Without a bound service the port is kept only here, and a later
                    // onServiceConnected may overwrite it with the service's own prtid.
                    service.setPrtid(prtid, prtName);
                }
                break;
            default:
                break;
        }
    }

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Assumes the binder returned by BluetoothService is its MyBinder.
            service = ((BluetoothService.MyBinder) binder).getService();
            if (service != null) {
                // The UI is restored only when the service reports state 3 and CANPRINT; any other
                // state is just logged.
                if (service.getState() == 3 && service.CANPRINT) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (service.getLifeMsg()) {
                                String str = IpUtil.getIpAddressString();
                                tv_ip.setText(str + ":9999");
                                prtStateAdapter.addData("云打印已开启");
                                btn_start_yun.setEnabled(false);
                                btn_close.setEnabled(true);
                            }else{
                                btn_start_yun.setEnabled(true);
                                btn_close.setEnabled(false);
                            }
                            // A null device or name from the service makes this block throw, and
                            // the catch turns that into a toast instead of a crash.
                            try {
                                prtName = service.getPrtname();
                                prtid = service.getPrtid();
                                blueboothdevice = service.getDevice();
                                Toast.makeText(
                                        getApplicationContext(),
                                        "已连接" + blueboothdevice.getName(), Toast.LENGTH_SHORT)
                                        .show();
                                tv_print_port.setText(prtName);
                            } catch (Exception e) {
                                ToastUtils.show("遇到问题，请重新启动进行尝试");
                            }
                        }
                    });
                } else {
                    Log.e("yuninfo", service.getState() + "");
                }
            }
        }
    };

    /**
     * Passes a Messenger wrapping mHandler so the service can post the MESSAGE_* codes back to
     * this screen.
     */
    private void connection() {
        Intent intent = new Intent(this, BluetoothService.class);
        intent.putExtra("Handler", new Messenger(mHandler));
        startService(intent);
    }

    private void connection2() {
        Intent intent = new Intent(this, BluetoothService.class);
        intent.putExtra("Handler", new Messenger(mHandler));
        // BIND_AUTO_CREATE creates the service if it is not running. Repeated calls from
        // checkIsConnt or a device click rebind through the same `conn`.
        if (bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            isBound = true;
        }
    }

    /**
     * msg.what codes that mHandler expects from the service; DEVICE_NAME and TOAST are keys into
     * the message's data Bundle.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    /**
     * Suppresses the lint warning for a non-static inner Handler, which holds a reference to the
     * activity.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    Log.v("info", "MESSAGE_STATE_CHANGE");
                    switch (msg.arg1) {
                        // Only the connecting state is shown to the user; other states are just
                        // logged.
                        case BluetoothService.STATE_CONNECTING:
                            Toast.makeText(getApplicationContext(), "正在连接", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                    }
                    break;
                case MESSAGE_READ:
                    Log.v("info", "MESSAGE_READ");
                    isIllegal = false;
                    // Every branch saves the same name and address of blueboothdevice, so it must
                    // be set before the first read arrives. That saved address is the one
                    // checkIsConnt reconnects to.
                    if (PrtUtil.isSUNMI()) {
                        SharedPreferences sp = getSharedPreferences("MYPRINT", Context.MODE_PRIVATE);
                        SharedPreferences.Editor et = sp.edit();
                        et.putString("BluetoothName", blueboothdevice.getName());
                        et.putString("BluetoothAddress", blueboothdevice.getAddress());
                        et.commit();
                    } else if (PrtUtil.isWoosim(blueboothdevice) || PrtUtil.isZQ(blueboothdevice)) {
                        SharedPreferences sp = getSharedPreferences("MYPRINT", Context.MODE_PRIVATE);
                        SharedPreferences.Editor et = sp.edit();
                        et.putString("BluetoothName", blueboothdevice.getName());
                        et.putString("BluetoothAddress", blueboothdevice.getAddress());
                        et.commit();
                    } else {
                        String readMessage = (String) msg.obj;
                        SharedPreferences sp = getSharedPreferences("MYPRINT", Context.MODE_PRIVATE);
                        SharedPreferences.Editor et = sp.edit();
                        et.putString("BluetoothName", blueboothdevice.getName());
                        et.putString("BluetoothAddress", blueboothdevice.getAddress());
                        et.commit();
                    }
                    break;
                case MESSAGE_WRITE:
                    Log.v("info", "MESSAGE_WRITE");
                    break;
                case MESSAGE_DEVICE_NAME:
                    Log.v("info", "MESSAGE_DEVICE_NAME");
                    String dname = msg.getData().getString(DEVICE_NAME);
                    // The name saved under "YunDevice" comes from blueboothdevice, while the toast
                    // shows the name carried in the message bundle.
                    SpUtil.setParam(PrintYunActivity.this,"YunDevice", blueboothdevice.getName());
                    Toast.makeText(getApplicationContext(), "已连接" + dname, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MESSAGE_TOAST:
                    Log.v("info", "MESSAGE_TOAST");
                    // The toast text comes from the bundle under the TOAST key.
                    Toast.makeText(getApplicationContext(), msg.getData()
                            .getString(TOAST), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
