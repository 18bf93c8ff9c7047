/*
 * Pairs a BluetoothDevice with a mutable int state and bases equals and hashCode on the device
 * address only, so lookups in lists and hash sets find a bean by address whatever its state.
 */
package com.calsatro.skydstore.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙设备及其连接状态(0、1 已断开，2 正在连接，3 已连接)。同一地址即同一设备。
 */
public class BlueToothBean {

	private BluetoothDevice device;
	/**
	 * Not part of equals or hashCode, so changing it does not alter where the bean sits in a hash
	 * set.
	 */
	private int state;

	public BlueToothBean(BluetoothDevice device, int state) {
		this.device = device;
		this.state = state;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BlueToothBean)) {
			return false;
		}
		return device.getAddress().equals(((BlueToothBean) o).device.getAddress());
	}

	@Override
	public int hashCode() {
		return device.getAddress().hashCode();
	}
}
