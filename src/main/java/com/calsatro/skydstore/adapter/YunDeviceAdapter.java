/*
 * Lists BLE devices found by a scan, one entry per Bluetooth address, and keeps a single chosen
 * address. Each row's button compares its device with that address to show 断开 or 连接. Addresses are
 * unique in the list and only one address is kept, so at most one row shows 断开 at a time. A click
 * first updates the chosen address, then calls the listener if one is set, then redraws every row.
 */
package com.calsatro.skydstore.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 云打印选择蓝牙打印机的设备列表：每行显示设备名称和地址，按钮连接或断开该设备
 */
public class YunDeviceAdapter extends BaseAdapter {

	/** 设备连接、断开的监听 */
	public interface OnDeviceClickListener {
		void onConnect(BleDevice bleDevice);

		void onDisConnect(BleDevice bleDevice);
	}

	/**
	 * Starts empty and only grows: addDevice is the only method that changes it.
	 */
	private List<BleDevice> list = new ArrayList<BleDevice>();
	/** 已选择连接的设备地址 */
	private String connectedAddress;
	private LayoutInflater inflater;
	private OnDeviceClickListener onDeviceClickListener;

	public YunDeviceAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setOnDeviceClickListener(OnDeviceClickListener listener) {
		this.onDeviceClickListener = listener;
	}

	/**
	 * 加入扫描到的设备，同一地址的设备只列一次
	 */
	public void addDevice(BleDevice bleDevice) {
		// Scans the whole list for the address; a duplicate returns without a redraw.
		String address = bleDevice.getDevice().getAddress();
		for (BleDevice device : list) {
			if (device.getDevice().getAddress().equals(address)) {
				return;
			}
		}
		list.add(bleDevice);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.yun_device_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_yun_device_name);
			holder.tv_mac = (TextView) convertView.findViewById(R.id.tv_yun_device_mac);
			holder.btn_connect = (Button) convertView.findViewById(R.id.btn_yun_device_connect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BleDevice bleDevice = list.get(position);
		BluetoothDevice device = bleDevice.getDevice();
		holder.tv_name.setText(TextUtils.isEmpty(device.getName()) ? "未知设备" : device.getName());
		holder.tv_mac.setText(device.getAddress());
		// Worked out when the row is bound and captured by the click listener, so a click acts on
		// the state shown at the last redraw.
		final boolean connected = device.getAddress().equals(connectedAddress);
		holder.btn_connect.setText(connected ? "断开" : "连接");
		// Each bind sets a new listener, replacing the one a recycled button held for an earlier
		// device.
		holder.btn_connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (connected) {
					connectedAddress = null;
					if (onDeviceClickListener != null) {
						onDeviceClickListener.onDisConnect(bleDevice);
					}
				} else {
					// Choosing a device while another is chosen only replaces the address; the
					// listener gets onConnect for the new device and no onDisConnect for the old
					// one.
					connectedAddress = bleDevice.getDevice().getAddress();
					if (onDeviceClickListener != null) {
						onDeviceClickListener.onConnect(bleDevice);
					}
				}
				// Redraws so every row recomputes its label and rebinds its listener against the
				// new address.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_name, tv_mac;
		Button btn_connect;
	}
}
