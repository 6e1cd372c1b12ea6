/*
 * Receives each found device, scan completion, and failures with a code and message.
 */
package com.example.bluetoothlib.core;

import android.bluetooth.BluetoothDevice;

public interface ScanListener {
    void onDeviceFound(BluetoothDevice device);

    void onScanFinished();

    void onScanFailed(int errorCode, String message);
}
