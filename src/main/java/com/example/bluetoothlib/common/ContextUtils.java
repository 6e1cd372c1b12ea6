/*
 * Gets the local Bluetooth adapter through the BluetoothManager system service; a missing service
 * or adapter gives null, which callers must check.
 */
package com.example.bluetoothlib.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class ContextUtils {

    /**
     * 本机蓝牙适配器，不支持蓝牙时为 null
     */
    public static BluetoothAdapter fromContext(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}
