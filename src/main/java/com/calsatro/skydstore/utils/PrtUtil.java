/*
 * Identifies printer hardware: the device itself by its product brand system property, and a
 * Bluetooth printer by the name it reports. Both Bluetooth checks give false for a null device and
 * log the name and address of a match.
 */
package com.calsatro.skydstore.utils;

import android.bluetooth.BluetoothDevice;
import android.os.SystemProperties;
import android.util.Log;

/**
 * 根据打印机品牌不同。作出什么操作
 */
public class PrtUtil {

    //sunmi
    public static boolean isSUNMI() {
        // The comparison ignores case, so "sunmi" or "Sunmi" also count.
        if (SystemProperties.get("ro.product.brand").equalsIgnoreCase("SUNMI")) {
            return true;
        }
        return false;
    }

    //woosim
    public static boolean isWoosim(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        boolean connected = false;
        String brand = device.getName();
        // The match is exact and case-sensitive, so "WOOSIM-01" fails. A null name gives false
        // because the constant is the receiver of equals.
        if ("WOOSIM".equals(brand)) {
            Log.v("info", device.getName() + "---" + device.getAddress());
            connected = true;
        }
        return connected;
    }

    //zq
    public static boolean isZQ(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        boolean connected = false;
        String name = device.getName();
        // Matches the substring anywhere in the name, so "Printer AB-341" counts.
        if (name != null && name.contains("AB-")) {
            Log.v("info", device.getName() + "---" + device.getAddress());
            connected = true;
        }
        return connected;
    }
}
