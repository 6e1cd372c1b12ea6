package com.example.bluetoothlib.common;

import java.util.UUID;

/**
 * @description ： BLE相关uuid
 */
public interface GattUuids {
    UUID serviceUuid = UUID.fromString("");
    UUID writeUuid = UUID.fromString("");
    UUID notifyUuid = UUID.fromString("");
    UUID configUuid = UUID.fromString("");
    UUID readUuid = UUID.fromString("");
}
