/*
 * Lists bonded Bluetooth devices at once, then adds unbonded devices as discovery finds them. An
 * onConnect from the list adapter closes the dialog and then passes the device to the caller. An
 * onDisConnect passes the device on and leaves the dialog open. The receiver and discovery both
 * start in onCreateView and stop in onDestroyView, so each time the view is created there is one
 * matching unregister.
 */
package com.calsatro.skydstore.dialog;

import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.clj.fastble.data.BleDevice;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.YunDeviceAdapter;

/**
 * 选择蓝牙打印机：列出已配对和搜索到的设备，点击后交给 setDeviceItemLis 设置的监听
 */
public class BlueToothListDialog extends DialogFragment {

    /**
     * This may stay null, and then clicks affect only the dialog itself.
     */
    private YunDeviceAdapter.OnDeviceClickListener deviceItemLis;
    private YunDeviceAdapter adapter;
    private BluetoothAdapter bluetoothAdapter;

    public void setDeviceItemLis(YunDeviceAdapter.OnDeviceClickListener deviceItemLis) {
        this.deviceItemLis = deviceItemLis;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("选择蓝牙打印机");
        View view = inflater.inflate(R.layout.dialog_bluetooth_list, container, false);
        ListView lv = (ListView) view.findViewById(R.id.lv_bluetooth_list);
        adapter = new YunDeviceAdapter(getActivity());
        adapter.setOnDeviceClickListener(new YunDeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onConnect(BleDevice bleDevice) {
                // The dialog is dismissed before forwarding, so the caller's handler runs while
                // the dialog is already closing.
                dismiss();
                if (deviceItemLis != null) {
                    deviceItemLis.onConnect(bleDevice);
                }
            }

            @Override
            public void onDisConnect(BleDevice bleDevice) {
                if (deviceItemLis != null) {
                    deviceItemLis.onDisConnect(bleDevice);
                }
            }
        });
        lv.setAdapter(adapter);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            adapter.addDevice(new BleDevice(device));
        }
        // Registered on the activity, so it must be unregistered from the same activity in
        // onDestroyView.
        getActivity().registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetoothAdapter.startDiscovery();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Discovery belongs to the whole adapter and keeps running after the dialog closes unless
        // it is cancelled here.
        bluetoothAdapter.cancelDiscovery();
        getActivity().unregisterReceiver(receiver);
    }

    // 搜索到的未配对设备
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Bonded devices were already added from getBondedDevices, so only unbonded finds are
            // added here and no device is listed twice by this path.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                adapter.addDevice(new BleDevice(device));
            }
        }
    };
}
