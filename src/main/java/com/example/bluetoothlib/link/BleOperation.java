/*
 * Linking steps that are reported through LinkCallback.onStepStarted.
 */
package com.example.bluetoothlib.link;

/**
 * 与蓝牙模块链接操作步骤
 */

public enum BleOperation {

    SCAN_BLE,

    CONNECT_BLE,

    CONFIG_BLE,

    FIND_DEVICE,

}
