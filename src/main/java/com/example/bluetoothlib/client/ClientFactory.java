/*
 * Creates the library's two entry objects: a GATT transport built from a context, connection
 * config and callback, and a device controller tied to a scan listener. Each call returns a fresh
 * instance, and the two methods share no state.
 */
package com.example.bluetoothlib.client;

import android.content.Context;

import com.example.bluetoothlib.core.BleTransport;
import com.example.bluetoothlib.core.ClientCallback;
import com.example.bluetoothlib.core.ConnectionConfig;
import com.example.bluetoothlib.core.DeviceController;
import com.example.bluetoothlib.core.ScanListener;
import com.example.bluetoothlib.common.ContextUtils;

public class ClientFactory {

    public static BleTransport createTransport(Context context, ConnectionConfig config, ClientCallback callback) {
        return new GattTransport(context, ContextUtils.fromContext(context), config, callback);
    }

    public static DeviceController createController(Context context, ScanListener listener) {
        return new DeviceControllerImpl(context, listener);
    }
}
