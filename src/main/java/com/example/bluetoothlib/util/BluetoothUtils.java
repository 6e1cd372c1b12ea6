/*
 * Reports whether Bluetooth is switched on; a device with no adapter counts as disabled instead of
 * throwing.
 */
package com.example.bluetoothlib.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.example.bluetoothlib.common.ContextUtils;

public class BluetoothUtils {

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = ContextUtils.fromContext(context);
        return adapter != null && adapter.isEnabled();
    }
}
