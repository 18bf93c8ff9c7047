/*
 * Stand-in for FastBle's BleDevice (com.clj.fastble.data), which no registry here serves: the
 * record of one Bluetooth LE device found by a scan, handing back the system device.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

	private final BluetoothDevice device;

	public BleDevice(BluetoothDevice device) {
		this.device = device;
	}

	public BluetoothDevice getDevice() {
		return device;
	}
}
