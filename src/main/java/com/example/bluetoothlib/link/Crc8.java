/*
 * Computes CRC-8 bit by bit: each byte is XORed in, then eight right shifts XOR in 0x8C whenever
 * the low bit was set. {0x01} gives 0x5E, and empty input gives 0.
 */
package com.example.bluetoothlib.link;

import android.util.Log;

/**
 * @description ： crc8 校验
 */
public class Crc8 {

    public static byte crc8(byte[] data) {
        byte crc = 0;
        for (byte b : data) {
            crc = (byte) (crc ^ b);
            for (int i = 0; i < 8; i++) {
                crc = (byte) (((crc & 1) == 1) ? (((crc & 0xFF) >>> 1) ^ 0x8C) : ((crc & 0xFF) >>> 1));
            }
        }
        Log.d("", String.format("crc8Maxim: data-%s crc-%s", ByteUtils.toHexString(data), ByteUtils.toHexString(new byte[]{})));
        return crc;
    }
}
