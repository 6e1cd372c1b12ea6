/*
 * Listener for the linking flow that receives Bluetooth and Wi-Fi state, the start of each step,
 * errors, cancellation, completion and the linked module.
 */
package com.example.bluetoothlib.link;

import android.net.wifi.WifiInfo;

/**
 * @description ：蓝牙操作回调接口
 */
public interface LinkCallback {

    /**
     * 蓝牙是否打开
     *
     * @param open
     */
    void onBluetoothState(boolean open);



    void onCancel();

    void onError(BluetoothError errorType);


    void onFinished();



    void onModuleLinked(final LinkedModule smartLinkedModule);

    void onStepStarted(BleOperation operation);

    /**
     * WiFi连接回调
     *
     * @param connected
     */
    void onWifiConnected(boolean connected, String ssid, WifiInfo wifiInfo);
}
