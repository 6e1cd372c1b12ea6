/*
 * Callbacks a transport uses to report status, received characteristic data, written bytes,
 * closing, and each connection outcome.
 */
package com.example.bluetoothlib.core;

import java.util.UUID;

public interface ClientCallback {

    void onStatus(int type, int value);

    void onCharacteristic(UUID uuid, byte[] data);

    void onWritten(byte[] data);

    void onClosed();

    void onConnectFailed(String message);

    void onConnected(String name);

    void onConnecting(String address);


}
