/*
 * Failure kinds that are reported through LinkCallback.onError.
 */
package com.example.bluetoothlib.link;

/**
 * 蓝牙操作中的异常情况
 */

public enum BluetoothError {

    BLUETOOTH_DISABLED,

    NO_VALID_WIFI_CONNECTION,

    BLE_NOT_FOUND,


    CONNECT_BLE_FAILED,


    CONFIG_BLE_FAILED,


    FIND_DEVICE_FAILED

}
