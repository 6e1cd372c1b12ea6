/*
 * GATT UUIDs for the module. The 16-bit ids 0xFFF0 to 0xFFF5 sit on the Bluetooth base UUID, and
 * 0x2902 is the standard client characteristic configuration descriptor.
 */
package com.example.bluetoothlib.common;

import java.util.UUID;

/**
 * @description ： BLE相关uuid
 */
public interface GattUuids {
    UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    UUID writeUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    UUID notifyUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    UUID configUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    UUID notifyEncryptedUuid = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    UUID writeEncryptedUuid = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
    UUID readUuid = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
}
