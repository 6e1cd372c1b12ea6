/*
 * Bluetooth data channel contract: connect by address, disconnect, and write bytes either to the
 * default characteristic or to one named by UUID; writes may throw IOException.
 */
package com.example.bluetoothlib.core;

import java.io.IOException;
import java.util.UUID;

/**
 * 蓝牙数据通道：连接、断开、写数据
 */
public interface BleTransport {

    void connect(String address);

    void disconnect();

    /**
     * 写到默认的写特征值（ConnectionConfig 的第一个写 uuid）
     */
    void write(byte[] data) throws IOException;

    void writeCharacteristic(byte[] data, UUID uuid) throws IOException;
}
