package com.example.bluetoothlib.core;

import java.util.UUID;

public interface ClientCallback {

    void onStatus(int type, int value);

    void onCharacteristic(UUID uuid, byte[] data);

    void onBytes(byte[] data);

    void onClosed();

    void onMessage(String message);

    void onName(String name);

    void onAddress(String address);


}
